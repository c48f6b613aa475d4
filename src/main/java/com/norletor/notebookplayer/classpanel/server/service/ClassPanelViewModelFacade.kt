/*
 * Gathers the class panel's view models behind one object, so callers read panel state as flows
 * and push changes through plain methods. Each flow is taken once from its view model when the
 * facade is built. Each setter forwards to a single view model or to the collaboration interactor.
 * Collaboration state is read and written through the same collaborationInteractor property.
 */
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
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Four view models are kept as fields because the methods call them later. The other three are
 * used only to build the flows below.
 */
class ClassPanelViewModelFacade(
    private val classPanelViewModel: ClassPanelViewModel,
    private val sharingStateViewModel: SharingStateViewModel,
    sharingNotificationViewModel: SharingNotificationViewModel,
    studentListViewModel: StudentListViewModel,
    private val conversionPanelViewModel: ConversionPanelViewModel,
    lessonPaceViewModel: LessonPaceViewModel,
    private val collaborationPanelViewModel: CollaborationPanelViewModel,
) {

    val isVisible: Flow<Boolean> = classPanelViewModel.isClassPanelVisible()

    /**
     * This flow comes from the notification view model, while setLessonShared writes to the
     * sharing state view model.
     */
    val isSharing: Flow<Boolean> = sharingNotificationViewModel.isSharing()

    val lessonPace: Flow<LessonPace> = lessonPaceViewModel.getLessonPace()

    val collaborationState: Flow<CollaborationState> =
        collaborationPanelViewModel.collaborationInteractor.getCollaborationState()

    /**
     * The type is MutableStateFlow, so holders of the facade can also write the participant count
     * directly.
     */
    val participantCount: MutableStateFlow<Int> = studentListViewModel.getNumParticipants()

    val conversionEvents: Flow<PageConversionEvent> =
        conversionPanelViewModel.getConversionEvents()

    fun show() = classPanelViewModel.showClassPanel()

    fun hide() = classPanelViewModel.hideClassPanel()

    fun setLessonShared(isShared: Boolean) = sharingStateViewModel.setIsSharing(isShared)

    fun setCollaborationState(state: CollaborationState) =
        collaborationPanelViewModel.collaborationInteractor.setCollaborationState(state)

    fun setPageConversion(
        contentSummary: PageContentType,
        pagePreview: Bitmap? = null
    ) {
        // A null preview is still wrapped, so the panel always receives an AndroidBitmapImage. The
        // preview is set before the content summary.
        conversionPanelViewModel.setPagePreview(AndroidBitmapImage(pagePreview))
        conversionPanelViewModel.setContentSummary(contentSummary)
    }

    fun setCollaborationPage(
        contentSummary: PageContentType,
        pagePreview: Bitmap? = null
    ) {
        // Same steps as setPageConversion, but aimed at the collaboration panel's preview and
        // summary.
        collaborationPanelViewModel.setPagePreview(AndroidBitmapImage(pagePreview))
        collaborationPanelViewModel.setContentSummary(contentSummary)
    }

    fun setIsLocalLesson(isLocal: Boolean) {
        collaborationPanelViewModel.collaborationInteractor.setIsLocalLesson(isLocal)
    }
}
