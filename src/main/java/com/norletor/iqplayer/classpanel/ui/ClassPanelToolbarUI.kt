/*
 * Puts a class-panel button on the command bar and inserts the class panel view into the
 * whiteboard activity layout. When bound, it links the class panel's own view models to the
 * toolbar view model in both directions. It first restores a previously shared lesson or applies
 * board-specific defaults. It then sends button clicks, page previews and sharing changes into the
 * panel, and mirrors participant count, lesson pace, collaboration state and visibility back out.
 * Each participant count change shows an animated badge, which a delayed job replaces with a
 * static badge.
 */
package com.norletor.iqplayer.classpanel.ui

import android.graphics.BitmapFactory
import android.os.Build
import android.view.ViewGroup
import android.widget.RemoteViews
import androidx.annotation.LayoutRes
import androidx.lifecycle.LifecycleOwner
import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonState
import com.norletor.commonplayer.boardsupport.BoardSettings
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.iqplayer.App
import com.norletor.iqplayer.R
import com.norletor.iqplayer.classpanel.domain.LessonSharingRestorer
import com.norletor.iqplayer.classpanel.domain.SharedLesson
import com.norletor.iqplayer.classpanel.viewmodel.ClassPanelToolbarViewModel
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.pagebackground.viewmodel.PageBackgroundViewModel
import com.norletor.iqplayer.sharing.domain.LessonDeliveryMonitor
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.workspace.interactor.WindowBoundsInteractor
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.domain.LessonPace
import com.norletor.notebookplayer.classpanel.server.service.ClassPanelMain
import com.norletor.notebookplayer.classpanel.server.service.ClassPanelMainViewModel
import com.norletor.notebookplayer.classpanel.server.service.buildClassPanelViewModels
import com.norletor.notebookplayer.classpanel.server.ui.PageContentType
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onCompletion
import timber.log.Timber

/**
 * trackParticipantCount is called on every participant count change. resetLabCAndWidgets is called
 * only when no shared lesson is restored and the whiteboard is not auto-shared.
 */
class ClassPanelToolbarUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper,
    private val activityContext: ActivityContext,
    private val activeNetworkUseCase: ActiveNetworkUseCase,
    private val boardSettings: BoardSettings,
    private val collaborationInteractor: CollaborationInteractor,
    private val windowBoundsInteractor: WindowBoundsInteractor,
    private val trackParticipantCount: (count: Int) -> Unit,
    private val resetLabCAndWidgets: () -> Unit
) : LateBindingLifecycleUI<ClassPanelToolbarUI.ViewModelFacade>(lifecycleOwner) {

    /**
     * Created in bind, so it is null before bind and scheduleBadgeAnimationRemoval does nothing
     * until then.
     */
    private var badgeAnimationRemovalLauncher: SerialLauncher? = null
    /**
     * Null until bind assigns it, so every ?. call on it before bind is a no-op, including
     * showClassPanel.
     */
    internal var classPanelMainViewModel: ClassPanelMainViewModel? = null
    // The conversion events flow already collected, so later previews do not collect it again.
    private var boundConversionEvents: Flow<*>? = null

    /**
     * Mirrors the panel's participant count and drops back to 0 when that upstream flow ends.
     */
    private val _participantCount = MutableStateFlow(0)
    /**
     * Upcast so callers can read the count but not set it.
     */
    val participantCount = _participantCount as Flow<Int>

    /**
     * Kotlin runs initializers in declaration order, so the button is registered before
     * classPanelMain is constructed. It starts hidden with a static empty badge showing 0, and
     * isClassPanelAvailable toggles it later.
     */
    init {
        val emptyClassPanelBadgeRemoteView =
            createClassPanelRemoteViews(0, R.layout.class_panel_toolbar_empty_badge_remote_view)

        val classPanelButtonInfo =
            ButtonInfo.ButtonInfoBuilder("button_student_panel")
                .withRemoteViews(emptyClassPanelBadgeRemoteView)
                .withVisible(false)
                .build()
        commandBarHelper.addButton(classPanelButtonInfo)
    }

    private val classPanelMain = ClassPanelMain(
        lifecycleOwner = lifecycleOwner,
        activityContext = activityContext,
        collaborationInteractor = collaborationInteractor
    )

    /**
     * The panel is inserted at the current index of the YouTube widget's root, which places it
     * just before that widget in child order. Earlier children draw beneath later ones, so the
     * widget stays on top. The panel fills the parent.
     */
    init {
        activityBinding.root.addView(
            classPanelMain.getRoot(),
            activityBinding.root.indexOfChild(activityBinding.youtubeWidgetView.root),
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    /**
     * The rest of bind reads scope and viewModel only after the base bind call.
     */
    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        super.bind(s, vm)

        val classPanelViewModels = buildClassPanelViewModels(
            scope, activityContext, activeNetworkUseCase, collaborationInteractor,
            viewModel.isLocalLesson, viewModel.realtimeMessagingSession
        )

        classPanelMain.bind(s, classPanelViewModels)
        classPanelMainViewModel = classPanelViewModels.classPanelMain
        classPanelMainViewModel?.setIsLocalLesson(viewModel.isLocalLesson)

        // Restore runs in a coroutine. A null restorer or a null result both take the default
        // path. A restored lesson sets sharing on and marks the pace teacher-paced only for
        // TEACHER_PACED. Document enables collaboration, Viewing disables it, and other types
        // leave it unchanged.
        scope.launchWithStack {
            val restoredLesson =
                vm.lessonSharingRestorer?.restoreSharedLesson()
            if (restoredLesson != null) {
                Timber.d("Restore Shared Lesson: Type $restoredLesson")
                classPanelViewModels.sharingState.setIsSharing(true)

                classPanelMainViewModel?.setLessonPace(restoredLesson.pace == LessonPace.TEACHER_PACED)
                when (restoredLesson) {
                    is SharedLesson.Document -> {
                        collaborationInteractor.setCollaborationState(
                            CollaborationState.ENABLED
                        )
                    }

                    is SharedLesson.Viewing -> {
                        collaborationInteractor.setCollaborationState(
                            CollaborationState.DISABLED
                        )
                    }

                    else -> {}
                }
            } else {
                Timber.d("Restore Shared Lesson: No valid shared lesson to restore.")
                // assume that viewing is stopped, if any
                stopCollaboration()

                // On the default path, education boards start teacher-paced. Sharing is turned on
                // only when auto-share is enabled and the lesson is local. For example, with
                // auto-share on but a non-local lesson, sharing is false and resetLabCAndWidgets
                // runs. Enterprise boards always end with collaboration disabled.
                classPanelMainViewModel?.setLessonPace(boardSettings.isEducationBoard())
                val shouldShareWhiteboard =
                    vm.isAutoShareWhiteboardEnabled && vm.isLocalLesson
                if (!shouldShareWhiteboard)
                    resetLabCAndWidgets()
                classPanelViewModels.sharingState.setIsSharing(shouldShareWhiteboard)
                if (boardSettings.isEnterpriseBoard())
                    collaborationInteractor.setCollaborationState(CollaborationState.DISABLED)
            }
        }

        // A click on the student panel button in NORMAL state shows the panel, and any other state
        // hides it. A click on any other button also hides the panel.
        bind(commandBarHelper.click) {
            when (it.buttonId) {
                "button_student_panel" -> {
                    if (it.state == ButtonState.BUTTON_STATE_NORMAL) {
                        classPanelMainViewModel?.show()
                    } else {
                        classPanelMainViewModel?.hide()
                    }
                }
                else -> {
                    classPanelMainViewModel?.hide()
                }
            }
        }

        bind(viewModel.classPanelToolbar.isClassPanelAvailable) { isVisible ->
            commandBarHelper.setButtonVisible("button_student_panel", isVisible)
        }

        bind(viewModel.classPanelToolbar.conversionPreviews) { conversionPreview ->
            updatePageConversion(conversionPreview)
            // Only collaborative-activity previews close the background popup and, on Android R
            // and later, resize the status bar to the current window width.
            if (conversionPreview.contentSummary == PageContentType.COLLABORATIVE_ACTIVITY) {
                // close the current page background pop up
                viewModel.pageBackground.hideNewPageBackgroundPopup()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // keep the class panel bar within the current window bounds
                    updateClassPanelStatusBarViewWidth(windowBoundsInteractor.calculateBounds().width())
                }
            }
        }

        bind(viewModel.classPanelToolbar.collaborationPreviews) { conversionPreview ->
            updateCollaborationPage(conversionPreview)
        }

        bindLatest(viewModel.lessonDeliveryMonitor.isLessonDelivered) {
            classPanelMainViewModel?.setLessonShared(it)
        }

        // The toolbar-to-panel direction of collaboration state is wired only on education boards.
        // The panel-to-toolbar direction below is wired on every board.
        if (boardSettings.isEducationBoard())
            viewModel.classPanelToolbar.collaborationState.launchAndLogErrorIn(
                scope,
            ) { collaborationState ->
                classPanelMainViewModel?.setCollaborationState(collaborationState)
            }

        // Created before the participant count binding so the first count update can already
        // schedule badge removal.
        badgeAnimationRemovalLauncher = scope.latestLauncher()
        classPanelMainViewModel?.participantCount?.let {
            // onCompletion runs on normal completion, cancellation or error, so the exposed count
            // never keeps a stale value after the source stops.
            bind(it.onCompletion {
                // reset participant count
                _participantCount.value = 0
            }) { studentCount ->
                _participantCount.value = studentCount
                updateStudentCountOfBadge(studentCount)
            }
        }
        classPanelMainViewModel?.lessonPace?.let { lessonPaceFlow ->
            bind(lessonPaceFlow) {
                viewModel.classPanelToolbar.setLessonPace(it.isTeacherPaced)
            }
        }
        classPanelMainViewModel?.collaborationState?.let { collaborationStateFlow ->
            bind(collaborationStateFlow) {
                viewModel.classPanelToolbar.setCollaborationState(it)
            }
        }

        // Only when auto-share is enabled does the toolbar view model enable collaboration for the
        // next page.
        if (viewModel.isAutoShareWhiteboardEnabled)
            viewModel.classPanelToolbar.autoEnableNextPageCollaboration()

        bind(viewModel.openPageId) { openPageId ->
            viewModel.classPanelToolbar.setOpenPageId(openPageId)
        }

        classPanelMainViewModel?.isVisible?.let {
            bind(it) { isVisible ->
                commandBarHelper.setButtonToggled("button_student_panel", isVisible)
            }
        }

        // Sharing a local lesson untoggles the button and hides the panel before collaboration
        // starts. Sharing a non-local lesson keeps the panel as it is. Turning sharing off always
        // stops collaboration.
        classPanelMainViewModel?.isSharing?.let {
            bind(it) { isSharing ->
                if (isSharing) {
                    // close class panel when sharing a local lesson
                    if (viewModel.isLocalLesson) {
                        commandBarHelper.setButtonToggled("button_student_panel", false)
                        classPanelMainViewModel?.hide()
                    }
                    startCollaboration()
                } else {
                    stopCollaboration()
                }
            }
        }
    }

    private fun startCollaboration() {
        viewModel.classPanelToolbar.shareWithClass(true)
    }

    /**
     * Internal rather than private, so it can be called from outside this class. It is also used
     * by the default path of the restore step in bind.
     */
    internal fun stopCollaboration() {
        viewModel.classPanelToolbar.shareWithClass(false)
    }

    /**
     * Inside the let, viewModel refers to the ClassPanelMainViewModel, which shadows the facade.
     * An empty preview byte array yields a null preview. Otherwise BitmapFactory decodes the bytes
     * and returns null if they are not a decodable image.
     */
    private fun updatePageConversion(conversionPreview: ClassPanelToolbarViewModel.ConversionPreview) {
        classPanelMainViewModel?.let { viewModel ->
            viewModel.setPageConversion(
                contentSummary = conversionPreview.contentSummary,
                pagePreview = with(conversionPreview.preview) {
                    if (isEmpty()) {
                        null
                    } else {
                        BitmapFactory.decodeByteArray(this, 0, size)
                    }
                }
            )
        }

        // The identity check (!==) binds each distinct conversion events flow once, on the first
        // preview that sees it. Later previews with the same flow instance skip it, so events are
        // not handled twice.
        classPanelMainViewModel?.conversionEvents?.takeIf { it !== boundConversionEvents }?.let { eventsFlow ->
            boundConversionEvents = eventsFlow
            // Here, outside the let, viewModel is the facade again. Each event hides the panel and
            // converts the current page to the event's type.
            bind(eventsFlow) {
                classPanelMainViewModel?.hide()
                viewModel.classPanelToolbar.convertCurrentPage(it.type)
            }
        }
    }

    /**
     * Decodes the preview the same way as updatePageConversion but binds no events.
     */
    private fun updateCollaborationPage(conversionPreview: ClassPanelToolbarViewModel.ConversionPreview) {
        classPanelMainViewModel?.let { viewModel ->
            viewModel.setCollaborationPage(
                contentSummary = conversionPreview.contentSummary,
                pagePreview = with(conversionPreview.preview) {
                    if (isEmpty()) {
                        null
                    } else {
                        BitmapFactory.decodeByteArray(this, 0, size)
                    }
                }
            )
        }
    }

    /**
     * Shows the animated badge first and then schedules its replacement. For example, a count of 3
     * shows the animated non-empty badge with "3", and 1500 ms later the static non-empty badge
     * with "3". A count of 0 uses the empty variants.
     */
    private fun updateStudentCountOfBadge(studentCount: Int) {
        trackParticipantCount(studentCount)
        val badgeRemoteViewsLayout = if (studentCount == 0) {
            R.layout.class_panel_toolbar_animated_empty_badge_remote_view
        } else {
            R.layout.class_panel_toolbar_animated_not_empty_badge_remote_view
        }
        updateClassPanelButton(studentCount, badgeRemoteViewsLayout)
        scheduleBadgeAnimationRemoval(studentCount)
    }

    /**
     * Builds a new RemoteViews tree on every call. The outer layout comes from activityContext's
     * package, and the badge layout from App.packageName is nested into student_count_container.
     * The count text is applied through the named setText method.
     */
    private fun createClassPanelRemoteViews(studentCount: Int, @LayoutRes remoteViewId: Int) =
        RemoteViews(
            activityContext.packageName,
            R.layout.class_panel_toolbar_button_remote_view,
        ).apply {
            addView(
                R.id.student_count_container,
                RemoteViews(App.packageName, remoteViewId),
            )
            setCharSequence(
                R.id.students_count,
                "setText",
                studentCount.toString()
            )
        }

    /**
     * The delayed job captures the count passed in and redraws that count without animation.
     */
    private fun scheduleBadgeAnimationRemoval(studentCount: Int) {
        badgeAnimationRemovalLauncher?.launch {
            delay(WHITEBOARD_BUTTON_BADGE_ANIMATION_DURATION)
            updateStudentCountOfBadgeWithoutAnimation(studentCount)
        }
    }

    private fun updateStudentCountOfBadgeWithoutAnimation(studentCount: Int) {
        // Determine the badge layout based on student count
        val badgeRemoteViewsLayout =
            if (studentCount == 0) R.layout.class_panel_toolbar_empty_badge_remote_view
            else R.layout.class_panel_toolbar_not_empty_badge_remote_view
        updateClassPanelButton(studentCount, badgeRemoteViewsLayout)
    }


    /**
     * Replaces the whole button RemoteViews rather than patching the existing one.
     */
    private fun updateClassPanelButton(studentCount: Int, @LayoutRes remoteViewId: Int) {
        val myRemoteViews = createClassPanelRemoteViews(studentCount, remoteViewId)
        commandBarHelper.setButtonRemoteViews(
            buttonId = "button_student_panel",
            remoteViews = myRemoteViews,
        )
    }

    fun showClassPanel() {
        classPanelMainViewModel?.show()
    }

    /**
     * Also called from bind when a collaborative-activity preview arrives.
     */
    fun updateClassPanelStatusBarViewWidth(newWidth: Int) {
        classPanelMain.updateClassPanelStatusBarViewWidth(newWidth)
    }

    /**
     * Inputs read by bind. A null lessonSharingRestorer skips restoration and takes the default
     * sharing path.
     */
    data class ViewModelFacade(
        val isAutoShareWhiteboardEnabled: Boolean,
        val isLocalLesson: Boolean,
        val openPageId: Flow<UUID>,
        val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
        val lessonDeliveryMonitor: LessonDeliveryMonitor,
        val pageBackground: PageBackgroundViewModel,
        val classPanelToolbar: ClassPanelToolbarViewModel,
        val lessonSharingRestorer: LessonSharingRestorer?
    )

    companion object {
        /**
         * In milliseconds, as passed to delay. The static badge replaces the animated one after
         * this time.
         */
        private const val WHITEBOARD_BUTTON_BADGE_ANIMATION_DURATION = 1500L
    }
}
