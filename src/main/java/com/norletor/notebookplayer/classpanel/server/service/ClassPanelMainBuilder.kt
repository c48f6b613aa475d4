/*
 * Wires up the class panel view models for one lesson and returns them bundled in a
 * ClassPanelMain.ViewModelFacade. Each model is created once here, and the same instance is handed
 * to every model that depends on it. One BoardSettingsProvider, one ActiveNetworkUseCase and one
 * Deferred messaging session are shared across the models that need them. Creation order follows
 * constructor dependencies, so a model is built only after the models it takes.
 */
package com.norletor.notebookplayer.classpanel.server.service

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.notebookplayer.classpanel.server.boardsupport.BoardSettingsProvider
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.ui.classinfo.ClassInfoViewModel
import com.norletor.notebookplayer.classpanel.server.ui.classpanel.ClassPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard.CollaborationPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.conversionpanel.ConversionPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.flyoutpanel.FlyoutPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.lessonpace.LessonPaceViewModel
import com.norletor.notebookplayer.classpanel.server.ui.nonetworkpanel.NoNetworkPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.sharing.SharingNotificationViewModel
import com.norletor.notebookplayer.classpanel.server.ui.sharing.SharingStateViewModel
import com.norletor.notebookplayer.classpanel.server.ui.studentlist.StudentListViewModel
import com.norletor.notebookplayer.classpanel.server.wmb.ClassCodesProviderImpl
import com.norletor.notebookplayer.classpanel.server.wmb.StudentListAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Build the classpanel args for [ClassPanelMainViewModel] and [ClassPanelMain]
 */
internal fun buildClassPanelViewModels(
    scope : CoroutineScope,
    activityContext: ActivityContext,
    activeNetwork: ActiveNetworkUseCase,
    collaborationInteractor: CollaborationInteractor,
    isLocalLesson: Boolean,
    realtimeMessagingSession: Deferred<RealtimeMessagingSession>
) : ClassPanelMain.ViewModelFacade {

    // This single instance goes to ClassInfo, StudentList, Flyout, LessonPace and NoNetworkPanel,
    // so all five read the same board settings.
    val boardSettingsProvider = BoardSettingsProvider(activityContext)
    val classPanelViewModel = ClassPanelViewModel(activeNetwork)
    // The session is still a Deferred when it is handed over, so building the models does not wait
    // for it to complete. ClassCodesProviderImpl, StudentListAdapter and NoNetworkPanelViewModel
    // all get the same Deferred.
    val classInfoViewModel = ClassInfoViewModel(scope, boardSettingsProvider, ClassCodesProviderImpl(realtimeMessagingSession))
    val collaborationPanelViewModel = CollaborationPanelViewModel(collaborationInteractor)
    val conversionPanelViewModel = ConversionPanelViewModel(scope)
    // The adapter must exist before StudentListViewModel, which takes it as a constructor
    // argument.
    val studentListAdapter = StudentListAdapter(scope, realtimeMessagingSession)
    val studentListViewModel = StudentListViewModel(scope, studentListAdapter, boardSettingsProvider)
    // Flyout receives the same classInfo and studentList instances that go into the facade, so it
    // must be built after both of them.
    val flyoutPanelViewModel = FlyoutPanelViewModel(boardSettingsProvider, classInfoViewModel, studentListViewModel)
    val lessonPaceViewModel = LessonPaceViewModel(scope, boardSettingsProvider)
    val noNetworkPanelViewModel = NoNetworkPanelViewModel(scope, activeNetwork, boardSettingsProvider, realtimeMessagingSession)
    val sharingStateViewModel = SharingStateViewModel()
    // Built from sharingStateViewModel.isSharing, so it must come after that model. This links
    // setLessonShared on the main view model to the isSharing flow it exposes.
    val sharingNotificationViewModel = SharingNotificationViewModel(scope, sharingStateViewModel.isSharing)

    // The main view model holds only some of the panels. ClassInfo, Flyout and NoNetworkPanel
    // reach the UI only through the facade.
    val classPanelMainViewModel = ClassPanelMainViewModel(
        classPanelViewModel = classPanelViewModel,
        sharingStateViewModel = sharingStateViewModel,
        sharingNotificationViewModel = sharingNotificationViewModel,
        studentListViewModel = studentListViewModel,
        conversionPanelViewModel = conversionPanelViewModel,
        lessonPaceViewModel = lessonPaceViewModel,
        collaborationPanelViewModel = collaborationPanelViewModel,
    )

    // The facade carries the same instances the main view model wraps. A call such as
    // classPanelMain.show() therefore changes the classPanel model the facade exposes.
    // activeNetwork and isLocalLesson are passed through unchanged.
    return ClassPanelMain.ViewModelFacade(
        activeNetwork = activeNetwork,
        classPanelMain = classPanelMainViewModel,
        classPanel = classPanelViewModel,
        classInfo = classInfoViewModel,
        collaborationPanel = collaborationPanelViewModel,
        conversionPanel = conversionPanelViewModel,
        flyoutPanel = flyoutPanelViewModel,
        isLocalLesson = isLocalLesson,
        lessonPace = lessonPaceViewModel,
        noNetworkPanel = noNetworkPanelViewModel,
        sharingNotification = sharingNotificationViewModel,
        sharingState = sharingStateViewModel,
        studentList = studentListViewModel
    )
}
