package com.norletor.notebookplayer.classpanel.server.service

import android.graphics.Bitmap
import com.norletor.notebookplayer.classpanel.server.android.AndroidBitmapImage
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.domain.LessonPace
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType
import com.norletor.notebookplayer.classpanel.server.ui.classpanel.ClassPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard.CollaborationPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.conversionpanel.ConversionPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.conversionpanel.PageConversionEvent
import com.norletor.notebookplayer.classpanel.server.ui.lessonpace.LessonPaceViewModel
import com.norletor.notebookplayer.classpanel.server.ui.sharing.SharingNotificationViewModel
import com.norletor.notebookplayer.classpanel.server.ui.sharing.SharingStateViewModel
import com.norletor.notebookplayer.classpanel.server.ui.studentlist.StudentListViewModel
import kotlinx.coroutines.flow.Flow

/**
 * Facade over the class panel view models
 */
class ClassPanelMainViewModel(
    private val classPanelViewModel: ClassPanelViewModel,
    private val sharingStateViewModel: SharingStateViewModel,
    sharingNotificationViewModel: SharingNotificationViewModel,
    studentListViewModel: StudentListViewModel,
    private val conversionPanelViewModel: ConversionPanelViewModel,
    private val lessonPaceViewModel: LessonPaceViewModel,
    private val collaborationPanelViewModel: CollaborationPanelViewModel
    ) {
    val isVisible: Flow<Boolean> = classPanelViewModel.isClassPanelVisible
    /**
     * Reads from sharingNotificationViewModel, not from the sharingStateViewModel that
     * setLessonShared writes to. The builder derives one from the other. Neither this model nor
     * studentListViewModel is kept as a property; only their flows are read, once at construction.
     */
    val isSharing: Flow<Boolean> = sharingNotificationViewModel.isSharing
    val lessonPace : Flow<LessonPace> = lessonPaceViewModel.lessonPace
    /**
     * Read from the same interactor that setCollaborationState and setIsLocalLesson write to, so
     * those calls show up in this flow.
     */
    val collaborationState: Flow<CollaborationState> = collaborationPanelViewModel.collaborationInteractor.collaborationState
    val participantCount: Flow<Int> = studentListViewModel.numParticipants
    val conversionEvents: Flow<PageConversionEvent> = conversionPanelViewModel.conversionEvents

    /**
     * Interface into ClassPanelViewModel to show UI
     */
    fun show() {
        classPanelViewModel.showClassPanel()
    }

    /**
     * Interface into ClassPanelViewModel to hide UI
     */
    fun hide() {
        classPanelViewModel.hideClassPanel()
    }

    /**
     * Interface into SharingStateViewModel to set whether the lesson is shared
     */
    fun setLessonShared(isShared: Boolean) {
        sharingStateViewModel.setIsSharing(isShared)
    }

    /**
     * Interface into LessonPaceViewModel to set whether the lesson is teacher paced
     */
    fun setLessonPace(isTeacherPaced: Boolean) {
        // The Boolean passed here is what the lessonPace flow reports as a LessonPace.
        lessonPaceViewModel.setTeacherPaced(isTeacherPaced)
    }


    /**
     * Interface into CollaborationPanelViewModel to set the collaboration state
     */
    fun setCollaborationState(state : CollaborationState) {
        collaborationPanelViewModel.collaborationInteractor.setCollaborationState(state)
    }

    /**
     * Interface into ConversionPanelViewModel to indicate that a page is being converted
     */
    fun setPageConversion(contentSummary : PageContentType, pagePreview: Bitmap? = null) {
        // A null pagePreview is still wrapped and passed on, so this call never skips setting the
        // preview.
        conversionPanelViewModel.setPagePreview(AndroidBitmapImage(pagePreview))
        conversionPanelViewModel.setContentSummary(contentSummary)
    }

    /**
     * Interface into CollaborationPanelViewModel to set the page shown for collaboration
     */
    fun setCollaborationPage(contentSummary : PageContentType, pagePreview: Bitmap? = null) {
        // As in setPageConversion, a null bitmap is wrapped and passed on, never skipped.
        collaborationPanelViewModel.setPagePreview(AndroidBitmapImage(pagePreview))
        collaborationPanelViewModel.setContentSummary(contentSummary)
    }

    /**
     * Interface into CollaborationPanelViewModel to set whether the lesson is local
     */
    fun setIsLocalLesson(isLocal: Boolean) {
        collaborationPanelViewModel.collaborationInteractor.setIsLocalLesson(isLocal)
    }

}
