/*
 * Builds the whole class panel view tree from one inflated binding and hands pieces of it to a set
 * of sub-UIs, each of which drives its own part of the panel. The constructor creates the sub-UIs
 * that always exist, then uses the board settings to decide which of the optional collaboration
 * and conversion UIs to create. After construction, bind takes a scope and a ViewModelFacade and
 * passes each sub-UI its own view model, skipping optional UIs that were never created. getRoot
 * supplies the top view for the caller to attach, and updateClassPanelStatusBarViewWidth resizes
 * the collaborative status bar at any time.
 */
package com.norletor.notebookplayer.classpanel.server.service

import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.databinding.ClassPanelViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.notebookplayer.classpanel.server.boardsupport.BoardSettingsProvider
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.ui.classinfo.ClassInfoUI
import com.norletor.notebookplayer.classpanel.server.ui.classinfo.ClassInfoViewModel
import com.norletor.notebookplayer.classpanel.server.ui.classpanel.ClassPanelUI
import com.norletor.notebookplayer.classpanel.server.ui.classpanel.ClassPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard.CollaborationPanelUI
import com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard.CollaborationPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard.CollaborationStatusBarUI
import com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard.EveryoneCanEditUI
import com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard.NoNetworkWarningUI
import com.norletor.notebookplayer.classpanel.server.ui.conversionpanel.ConversionAndCollaborationPanelUI
import com.norletor.notebookplayer.classpanel.server.ui.conversionpanel.ConversionPanelUI
import com.norletor.notebookplayer.classpanel.server.ui.conversionpanel.ConversionPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.flyoutpanel.FlyoutPanelUI
import com.norletor.notebookplayer.classpanel.server.ui.flyoutpanel.FlyoutPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.lessonpace.LessonPaceUI
import com.norletor.notebookplayer.classpanel.server.ui.lessonpace.LessonPaceViewModel
import com.norletor.notebookplayer.classpanel.server.ui.nonetworkpanel.NoNetworkPanelUI
import com.norletor.notebookplayer.classpanel.server.ui.nonetworkpanel.NoNetworkPanelViewModel
import com.norletor.notebookplayer.classpanel.server.ui.sharing.SharingNotificationViewModel
import com.norletor.notebookplayer.classpanel.server.ui.sharing.SharingStateViewModel
import com.norletor.notebookplayer.classpanel.server.ui.sharing.SharingUI
import com.norletor.notebookplayer.classpanel.server.ui.studentlist.StudentListUI
import com.norletor.notebookplayer.classpanel.server.ui.studentlist.StudentListViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Main UI constructing by hierarchy View blocks
 */
class ClassPanelMain(
    lifecycleOwner: LifecycleOwner, activityContext: ActivityContext,
    private val collaborationInteractor: CollaborationInteractor
) : LateBindingLifecycleUI<ClassPanelMain.ViewModelFacade>(lifecycleOwner) {

    /**
     * Board settings are read twice. The init block uses them to choose the optional sub-UIs, and
     * bind passes them to the no-network warning and reads the shared-whiteboard flag again.
     */
    private val boardSettings = BoardSettingsProvider(activityContext)
    /**
     * Inflated once from the activity context. Every sub-UI below receives this binding or one of
     * its child views, so they all work on the same tree that getRoot returns.
     */
    private val classPanelViewBinding =
        ClassPanelViewBinding.inflate(LayoutInflater.from(activityContext))
    private val classPanelUI = ClassPanelUI(lifecycleOwner, classPanelViewBinding)
    private val classInfoUI =
        ClassInfoUI(lifecycleOwner, classPanelViewBinding.classPanelWithNetworkView.classInfoView)
    private val sharingUI = SharingUI(lifecycleOwner, classPanelViewBinding.classPanelWithNetworkView)
    private val lessonPaceUI =
        LessonPaceUI(lifecycleOwner, classPanelViewBinding.classPanelWithNetworkView)
    private val studentListUI = StudentListUI(
        lifecycleOwner,
        classPanelViewBinding.classPanelWithNetworkView.studentListView
    )
    private val flyoutPanelUI =
        FlyoutPanelUI(lifecycleOwner, classPanelViewBinding.classPanelWithNetworkView)
    private val noNetworkWarningUI = NoNetworkWarningUI(
        lifecycleOwner, classPanelViewBinding.classPanelInternetRequirementNotification, collaborationInteractor
    )
    private val noNetworkPanelUI =
        NoNetworkPanelUI(lifecycleOwner, classPanelViewBinding.classPanelNoNetworkView)

    /**
     * These five stay null unless the init block creates them. Because bind calls each through ?.,
     * a sub-UI that was never created is simply not bound.
     */
    private var collaborationPanelUI: CollaborationPanelUI? = null
    private var collaborationStatusBarUI: CollaborationStatusBarUI? = null
    private var conversionAndCollaborationPanelUI: ConversionAndCollaborationPanelUI? = null
    private var everyoneCanEditUI: EveryoneCanEditUI? = null
    private var conversionPanelUI: ConversionPanelUI? = null

    init {
        // The board type picks one of two layouts. An education panel gets the combined
        // conversion-and-collaboration panel, plus the collaboration panel and status bar if
        // shared whiteboard is enabled. Any other board gets the plain conversion panel, plus
        // everyone-can-edit if shared whiteboard is enabled. For example, a non-education board
        // with shared whiteboard disabled ends up with only conversionPanelUI set among the five.
        if (boardSettings.isEducationPanel()) {
            if (boardSettings.isSharedWhiteboardEnabled()) {
                collaborationPanelUI =
                    CollaborationPanelUI(
                        lifecycleOwner,
                        classPanelViewBinding.classPanelWithNetworkView
                    )
                collaborationStatusBarUI = CollaborationStatusBarUI(
                    lifecycleOwner,
                    classPanelViewBinding.classPanelCollaborativeStatusBarView, collaborationInteractor
                )
            }

            // Receives setCollaborationState as a function reference, so this panel can change the
            // collaboration state without holding the interactor itself.
            conversionAndCollaborationPanelUI =
                ConversionAndCollaborationPanelUI(
                    lifecycleOwner,
                    classPanelViewBinding.classPanelWithNetworkView.classPanelConversionAndCollaborationPanelView,
                    collaborationInteractor::setCollaborationState
                )
        } else {
            if (boardSettings.isSharedWhiteboardEnabled()) {
                everyoneCanEditUI =
                    EveryoneCanEditUI(
                        lifecycleOwner,
                        classPanelViewBinding.classPanelWithNetworkView, collaborationInteractor
                    )
            }
            conversionPanelUI =
                ConversionPanelUI(
                    lifecycleOwner,
                    classPanelViewBinding.classPanelWithNetworkView.classPanelConversionPanelView
                )
        }
    }

    /**
     * Returns the binding's root view, which holds every view the sub-UIs were given.
     */
    fun getRoot(): View {
        return classPanelViewBinding.root
    }

    /**
     * Main UI bind. Delegate viewSubModel to sub UI.
     */
    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        // The base class bind runs before any sub-UI is bound.
        super.bind(s, vm)
        classPanelUI.bind(s, vm.classPanel)
        classInfoUI.bind(s, vm.classInfo)
        // The sharing UI needs two view models, which are wrapped here in its own facade.
        sharingUI.bind(s, SharingUI.ViewModelFacade(vm.sharingState, vm.sharingNotification))
        lessonPaceUI.bind(s, vm.lessonPace)
        studentListUI.bind(s, vm.studentList)
        flyoutPanelUI.bind(s, vm.flyoutPanel)
        // The warning receives both the active-network use case and the board settings.
        noNetworkWarningUI.bind(s, NoNetworkWarningUI.ViewModelFacade(vm.activeNetwork, boardSettings))
        noNetworkPanelUI.bind(s, vm.noNetworkPanel)

        // Both this panel and the plain conversion panel bound below take vm.conversionPanel.
        // Since the init block creates at most one of them, only one of them binds it.
        conversionAndCollaborationPanelUI?.bind(
            s,
            ConversionAndCollaborationPanelUI.ViewModelFacade(
                viewModel.isLocalLesson,
                boardSettings.isSharedWhiteboardEnabled(),
                vm.conversionPanel
            )
        )

        collaborationPanelUI?.bind(s, vm.collaborationPanel)
        // The status bar and everyone-can-edit get empty facades because they were given
        // collaborationInteractor when they were constructed.
        collaborationStatusBarUI?.bind(s, CollaborationStatusBarUI.ViewModelFacade())
        everyoneCanEditUI?.bind(s, EveryoneCanEditUI.ViewModelFacade())
        conversionPanelUI?.bind(s, vm.conversionPanel)
    }

    /**
     * Sets the layout width of the collaborative status bar's root view.
     */
    fun updateClassPanelStatusBarViewWidth(newWidth: Int) {
        // Assigning the width field does not relayout the view by itself, so requestLayout follows
        // to apply the new width.
        classPanelViewBinding.classPanelCollaborativeStatusBarView.root.layoutParams.width = newWidth
        classPanelViewBinding.classPanelCollaborativeStatusBarView.root.requestLayout()
    }
    /**
     * ViewModel aggregator for main UI.
     */
    data class ViewModelFacade(
        val activeNetwork: ActiveNetworkUseCase,
        val classPanelMain: ClassPanelMainViewModel,
        val classPanel: ClassPanelViewModel,
        val classInfo: ClassInfoViewModel,
        val collaborationPanel: CollaborationPanelViewModel,
        val conversionPanel: ConversionPanelViewModel,
        val flyoutPanel: FlyoutPanelViewModel,
        val isLocalLesson: Boolean,
        val lessonPace: LessonPaceViewModel,
        val noNetworkPanel: NoNetworkPanelViewModel,
        val sharingNotification: SharingNotificationViewModel,
        val sharingState: SharingStateViewModel,
        val studentList: StudentListViewModel
    )
}
