/*
 * Hosts a whiteboard engine in a WorkspaceView placed at the back of the activity's root layout,
 * and connects it to the workspace, radar, pen picker and dropdown view models. Setup runs in two
 * stages. bind configures settings, handwriting recognition, lifecycle and developer buttons, and
 * the engine's ready callback later launches the canvas, adorner, gesture, selection, tool and
 * document bindings. Engine callbacks are wrapped as actions and emitted into two publish flows,
 * whose collectors apply them to the view models in scope. WorkspaceDocumentImpl writes the view
 * model's page and annotation commands into the document through two record gateways.
 */
package com.norletor.iqplayer.workspace.ui

import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.HighlighterType
import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.cwbdocument.createPageRecordHandle
import com.norletor.bindings.cwbdocument.createPageStyleRecordHandle
import com.norletor.bindings.magicmarker.HandwritingAnnotationListener
import com.norletor.bindings.magicmarker.RecognitionEngine
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.bindings.whiteboard.AdornerAlignment
import com.norletor.bindings.whiteboard.IAnnotationList
import com.norletor.bindings.whiteboard.IAnnotationProperties
import com.norletor.bindings.whiteboard.IAnnotationSelectionChangedEventListener
import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener
import com.norletor.bindings.whiteboard.IDoubleTapGestureListener
import com.norletor.bindings.whiteboard.IPageExtensionEventListener
import com.norletor.bindings.whiteboard.ISelectionAdornerHandler
import com.norletor.bindings.whiteboard.ITapGestureListener2
import com.norletor.bindings.whiteboard.IViewportChangedEventListener
import com.norletor.bindings.whiteboard.IWhiteboard
import com.norletor.bindings.whiteboard.WhiteboardFactory
import com.norletor.bindings.whiteboard.WorkspaceView
import com.norletor.bindings.whiteboard.ZOrderManipulationOption
import com.norletor.bindings.whiteboard.document.IAnnotationChangeHint
import com.norletor.bindings.whiteboard.document.IDocument
import com.norletor.bindings.whiteboard.document.IDocumentChangedListener
import com.norletor.bindings.whiteboard.document.IImageLoadingResult
import com.norletor.bindings.whiteboard.document.IPageMetadataChangeHint
import com.norletor.bindings.whiteboard.tools.EraserProperties
import com.norletor.bindings.whiteboard.tools.PanZoomProperties
import com.norletor.bindings.whiteboard.tools.PenProperties
import com.norletor.boardtoolid.ToolType
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.attribution.viewmodel.AttributionMenuViewModel
import com.norletor.iqplayer.cwb.sharedadapter.AnnotationActionSet
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.handwritingrecognition.HandwritingProcessor
import com.norletor.iqplayer.lesson.domain.ResourceReader
import com.norletor.iqplayer.penpicker.viewmodel.PenConfiguration
import com.norletor.iqplayer.penpicker.viewmodel.PenPickerViewModel
import com.norletor.iqplayer.penpicker.viewmodel.PenType
import com.norletor.iqplayer.radar.viewmodel.RadarViewModel
import com.norletor.iqplayer.splitscreen.isViewportCloserToRightSideOfScreen
import com.norletor.iqplayer.splitscreen.updateWorkspaceViewport
import com.norletor.iqplayer.util.android.toBitmap
import com.norletor.iqplayer.util.android.toRectD
import com.norletor.iqplayer.util.android.toRectF
import com.norletor.iqplayer.util.android.toSimpleRect
import com.norletor.iqplayer.util.android.toTouchEvent
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.util.cwb.addHatchPatternsToWhiteboard
import com.norletor.iqplayer.util.kotlin.namedSingleThreadDispatcher
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.workspace.viewmodel.AdornerAction
import com.norletor.iqplayer.workspace.viewmodel.AdornerClickEvent
import com.norletor.iqplayer.workspace.viewmodel.AnnotationAdornerDropdownViewModel
import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeType
import com.norletor.iqplayer.workspace.viewmodel.AnnotationClickEvent
import com.norletor.iqplayer.workspace.viewmodel.PanZoomEvent
import com.norletor.iqplayer.workspace.viewmodel.PanZoomEventType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceDocument
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import com.norletor.iqplayer.R
import java.util.UUID
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

private const val DROPDOWN_LINK_ADORNER_NORMAL = 103
private const val DROPDOWN_LINK_ADORNER_SELECTED = 104

private const val PAGE_LINK_ADORNER = 100
private const val WEB_LINK_ADORNER = 101
private const val SOUND_LINK_ADORNER = 102

/**
 * Members that read viewModel or scope work only after bind has run. bounds is lateinit, so
 * setBounds or updateWorkspaceViewport must assign it before anything reads it.
 */
class WorkspaceUI(
  lifecycleOwner: LifecycleOwner,
  internal val activityBinding: WhiteboardActivityBinding,
  internal val applicationContext: ApplicationContext,
  internal val commandBarHelper: CommandBarHelper,
  private val inMultiWindowMode: () -> Boolean
) : LateBindingLifecycleUI<WorkspaceUI.ViewModelFacade>(lifecycleOwner) {

  /**
   * Each touch is converted and passed to the workspace view model's onTouch, then dispatched by
   * the view as usual; before a view model is bound, nullableViewModel is null and only the normal
   * dispatch happens.
   */
  val workspaceView: WorkspaceView = object : WorkspaceView(activityBinding.root.context, null) {
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
      val touchEvent = event.toTouchEvent()
      nullableViewModel?.workspace?.onTouch(touchEvent)
      return super.dispatchTouchEvent(event)
    }
  }

  /**
   * Screen rectangle of the workspace, used for the viewport comparison and the canvas transform
   * maths; reading it before it is assigned throws.
   */
  internal lateinit var bounds: Rect

  /**
   * Construction throws here if the factory returns null.
   */
  val whiteboard: IWhiteboard = WhiteboardFactory.createWhiteboard()!!
  private val whiteboardSettings by lazy { whiteboard.settings }
  private val applySettings by lazy { whiteboardSettings.applySettings }
  internal val workspaceDocument = WorkspaceDocumentImpl()

  /**
   * These lazy engine objects are created on first use, and each throws at that point if the
   * engine returns null.
   */
  private val document by lazy { whiteboard.document!! }
  /**
   * Records whose raw version is 1 go through gatewayV1 and all other versions through gatewayV2,
   * as chosen by getGateway in WorkspaceDocumentImpl.
   */
  private val gatewayV1 by lazy { document.getDocumentGateway(1)!! }
  private val gatewayV2 by lazy { document.getDocumentGateway(2)!! }

  internal val workspace by lazy { whiteboard.workspace!! }
  internal val toolChanger by lazy { workspace.toolChanger2!! }
  private val selectionBoxConfigurator by lazy { workspace.selectionBoxConfigurator!! }
  /**
   * Holds the id of the page last passed to setOpenPage and stays null until then; the non-null
   * assertions in the adorner handler throw while it is still null.
   */
  internal val _openPageId = MutableStateFlow<UUID?>(null)
  private val _clearUndoRedoSignals = mutablePublishFlow<Unit>()
  val clearUndoRedoSignals: Flow<Unit> = _clearUndoRedoSignals
  /**
   * When this flag is set, the double-tap action skips hiding the keyboard after editing and then
   * resets the flag to false.
   */
  internal var forcedEndTextEditing = false
  /**
   * Engine callbacks emit actions here, and initializeWorkspace applies them in order inside scope
   * rather than in the callback itself; every tryEmit result is ignored.
   */
  internal val workspaceViewModelActions =
    mutablePublishFlow<(WorkspaceViewModel) -> Unit>()
  internal val radarViewModelActions = mutablePublishFlow<(RadarViewModel) -> Unit>()

  private lateinit var handwritingEngine: RecognitionEngine
  private lateinit var handwritingProcessor: HandwritingProcessor

  private val documentChangedListener = DocumentChangedListener()
  private val pageExtensionListener = PageExtensionEventListener()

  /**
   * This is built during construction, so reading applySettings here already resolves the lazy
   * whiteboard settings.
   */
  private val applySettingsHelper = ApplySettingsHelper(applySettings)

  /**
   * Holds the JSON transform last computed by setViewport; setCanvasBounds reapplies it, and
   * setOpenPage clears it so a new page does not take over the old page's transform.
   */
  internal var canvasTransformState: String? = null

  /**
   * This becomes false whenever the workspace view model reports contributor attribution support;
   * it gates group and ungroup in both the dropdown adorner and the more-options menu.
   */
  private var isGroupUngroupSupported = true

  /**
   * Handwriting results that add or remove annotations are forwarded as actions for the workspace
   * view model.
   */
  private val handwritingAnnotationListener = object : HandwritingAnnotationListener {
    override fun onAnnotationAdded(pageId: UUID, annotation: AnnotationRecordHandle) {
      workspaceViewModelActions.tryEmit(AnnotationAddedAction(pageId, annotation))
    }

    override fun onAnnotationRemoved(pageId: UUID, annotationId: UUID) {
      workspaceViewModelActions.tryEmit(AnnotationRemovedAction(pageId, annotationId))
    }
  }
  internal var keyboardUI: KeyboardUI? = null

  /**
   * Index 0 puts the workspace view below the root's other children.
   */
  init {
    activityBinding.root.addView(workspaceView, 0)

    workspaceView.initialize(
      WorkspaceView.InitializationParameters()
        .whiteboard(whiteboard)
        .enableDirectFramebufferAccess(true)
    )
  }

  /**
   * The settings named pre-initialization go first. The action collectors start before the
   * handwriting engine exists, so its callbacks have a consumer. The view listener is attached
   * last, so the ready callback, which uses handwritingEngine, cannot arrive before that field is
   * assigned.
   */
  override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
    super.bind(s, vm)
    applySettingsHelper.configureWhiteboardPreInitializationSettings()
    initializeWorkspace()
    initializeHandwritingRecognition()
    configureWhiteboard()
    bindWorkspaceViewToLifecycle()
    bindWorkspaceToAttributionSupport()
    bindWorkspaceToViewModelDeveloperOptions()
    workspaceView.setListener(WorkspaceListener())
  }

  /**
   * Fails with an uninitialized property error if it is called before bind has built the
   * handwriting processor.
   */
  fun convertInkToText(pageId: UUID, annotation: AnnotationRecordHandle) {
    handwritingProcessor.convertInkToText(pageId, annotation)
  }

  /**
   * The radar pulse in multi-window mode happens on every call, even when bounds are unchanged;
   * only a changed rectangle recomputes the viewport and hands it to setViewport.
   */
  fun updateWorkspaceViewport(newBounds: Rect) {
    pulseRadarView()
    if (bounds == newBounds) return

    bounds = newBounds
    updateWorkspaceViewport(workspace, bounds, inMultiWindowMode()).let {
      workspaceDocument.setViewport(it)
    }
  }

  private fun pulseRadarView() {
    if (inMultiWindowMode()) {
      radarViewModelActions.tryEmit(PulseRadarViewAction)
    }
  }

  /**
   * Assigns bounds without recomputing the viewport, so later reads of bounds do not throw.
   */
  fun setBounds(newBounds: Rect) {
    bounds = newBounds
  }

  private fun configureWhiteboard() {
    applySettingsHelper.applyOrThrowSettings()
    addPatternSupport()
  }

  private fun addPatternSupport() {
    addHatchPatternsToWhiteboard(applicationContext, whiteboard)
  }

  /**
   * Engine start and stop follow the lifecycle's start and stop, and the view's resume and pause
   * follow resume and pause; pausing stops any playing sound before the view pauses.
   */
  private fun bindWorkspaceViewToLifecycle() {
    lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
      @OnLifecycleEvent(Lifecycle.Event.ON_START)
      fun onStart() = handwritingEngine.onStart()

      @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
      fun onResume() = workspaceView.onResume()

      @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
      fun onPause() {
        viewModel.workspace.stopSound()
        workspaceView.onPause()
      }

      @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
      fun onStop() = handwritingEngine.onStop()
    })
  }

  /**
   * Each emitted value flips group support, so true attribution support disables group and
   * ungroup.
   */
  private fun bindWorkspaceToAttributionSupport() {
    viewModel.workspace.supportsContributorAttribution.launchAndLogErrorIn(scope) {
      isGroupUngroupSupported = !it
    }
  }

  /**
   * Needs scope and viewModel, so it works only after super.bind. The engine gets the view, the
   * whiteboard and the pen picker, and the processor wraps the engine together with
   * documentChangedListener.
   */
  private fun initializeHandwritingRecognition() {
    val displayMetrics = activityBinding.root.context.resources.displayMetrics
    handwritingEngine = RecognitionEngine(
      applicationContext,
      displayMetrics,
      workspaceView,
      whiteboard,
      null,
      scope,
      handwritingAnnotationListener,
      viewModel.penPicker
    )
    handwritingProcessor =
      HandwritingProcessor(handwritingEngine, documentChangedListener)
  }

  /**
   * Starts the collectors that run each emitted action against the current workspace and radar
   * view models inside scope.
   */
  private fun initializeWorkspace() {
    workspaceViewModelActions.launchAndLogErrorIn(scope) { action ->
      action(viewModel.workspace)
    }
    radarViewModelActions.launchAndLogErrorIn(scope) { action ->
      action(viewModel.radar)
    }
  }

  internal val loadDispatcher = namedSingleThreadDispatcher("WhiteboardImageLoader")

  /**
   * One listener serves both gateways, and each loading result is handled by requestImageLoading
   * in a new coroutine in scope.
   */
  private fun bindViewModelToImageRequests() {
    val imageLoadingListener: (IImageLoadingResult) -> Unit = {
      scope.launch {
        requestImageLoading(this@WorkspaceUI, it)
      }
    }

    gatewayV1.setImageLoadingListener(imageLoadingListener)
    gatewayV2.setImageLoadingListener(imageLoadingListener)
  }

  /**
   * Commands published by the view model run against workspaceDocument, which writes them through
   * the gateways.
   */
  private fun bindWorkspaceDocumentToViewModel() {
    viewModel.workspace.workspaceDocumentActions.launchAndLogErrorIn(scope) { action ->
      action(workspaceDocument)
    }
  }

  /**
   * The handwriting processor is registered here, not documentChangedListener. The processor was
   * built around documentChangedListener, so this relies on initializeHandwritingRecognition
   * having run during bind.
   */
  private fun bindViewModelToWorkspaceDocumentChanges() {
    document.setDocumentChangedListener(
      handwritingProcessor,
      2
    )
  }

  private fun bindViewModelToPageExtensionEvents() {
    workspace.setPageExtensionEventListener(
      pageExtensionListener
    )
  }

  /**
   * Runs once the engine reports ready. The canvas is configured and the adorners are registered
   * before the listeners that show or hide them are attached.
   */
  private fun onWorkspaceReady() {
    scope.launch {
      configureWorkspaceCanvas()
      populateWorkspaceAdorners()
      bindViewModelToInteractiveWorkspaceEvents()
      bindWorkspaceConfigurationToViewModel()
      bindWorkspaceToViewportRequests()
      bindWorkspaceToProcessingRequests()
      bindWorkspaceToClearAllSelectedAnnotations()
      bindWorkspaceToMarqueeSelectionFinished()
      bindViewModelToImageRequests()
      bindWorkspaceDocumentToViewModel()
      bindViewModelToWorkspaceDocumentChanges()
      bindViewModelToPageExtensionEvents()
    }
  }

  /**
   * The grid is hidden until a pan or zoom starts, the canvas bounds are drawn, and a fixed 800 by
   * 1200 canvas rectangle is set; setCanvasBounds later sets extendable bounds.
   */
  private fun configureWorkspaceCanvas() {
    workspace.setGridVisibility(false)
    workspace.canvasConfigurator.setBoundsVisible(
      true
    )
    workspace.canvasConfigurator.setBoundsCornerQuality(
      0.0f,
      1
    )
    workspace.canvasConfigurator.setMomentumFrictionCoefficient(
      4.0f
    )
    workspace.canvasConfigurator.setBounds(
      RectF(0.0f, 0.0f, 800.0f, 1200.0f)
    )
  }

  // Adorner ids: 100 page link, 101 web link, 102 sound, 103 dropdown closed, 104 dropdown open
  private fun populateWorkspaceAdorners() {
    // Each adorner is registered hidden, and the selection and dropdown listeners later decide
    // which ones appear.
    mapOf(
      100 to R.drawable.workspace_link,
      101 to R.drawable.workspace_link,
      102 to R.drawable.workspace_sound,
      103 to R.drawable.workspace_annotation_dropdown_adorner_normal,
      104 to R.drawable.workspace_annotation_dropdown_adorner_selected,
    ).forEach { (adornerId, resId) -> addSelectionAdorner(adornerId, resId) }
  }

  /**
   * The non-null assertion throws if the drawable is missing; the same bitmap is passed for both
   * image arguments, and the adorner starts hidden.
   */
  private fun addSelectionAdorner(adornerId: Int, resId: Int) {
    val drawable = ContextCompat.getDrawable(applicationContext, resId)!!
    drawable.toBitmap().let {
      selectionBoxConfigurator.addAdorner(adornerId, it, it)
      selectionBoxConfigurator.showAdorner(adornerId, false, true)
    }
  }

  private fun bindViewModelToInteractiveWorkspaceEvents() {
    bindViewModelToWorkspaceViewportEvents()
    bindViewModelToWorkspaceCanvasTransformEvents()
    bindViewModelToWorkspaceTapEvents()
    bindViewModelToWorkspaceSelectionEvents()
    bindViewModelToWorkspaceAdornerEvents()
    bindViewModelToAnnotationDropdownToggleEvents()
  }

  private fun bindWorkspaceConfigurationToViewModel() {
    bindWorkspaceToViewModelToolSelections()
    bindWorkspaceToViewModelPenConfigurations()
    bindWorkspaceToViewModelDefaultPenThickness()
    bindWorkspaceToViewModelResetPenConfigurations()
  }

  /**
   * Each viewport request from the radar starts a new ViewportRequestHandler run in scope, with
   * errors logged.
   */
  private fun bindWorkspaceToViewportRequests() {
    bind(viewModel.radar.viewportRequests) {
      scope.launchAndLogError {
        ViewportRequestHandler(this@WorkspaceUI)()
      }
    }
  }

  /**
   * The processed action is queued to run after the next render, and requestRender forces that
   * render, so the view model hears back only once the request has been drawn.
   */
  private fun bindWorkspaceToProcessingRequests() {
    bindWithoutThreadSwitch(viewModel.workspace.processingRequests) {
      workspaceView.queuePostRenderEvent {
        workspaceViewModelActions.tryEmit(ProcessedRequestAction(it))
      }
      workspaceView.requestRender()
    }
  }

  /**
   * One object serves as both the tap and the double-tap listener; canvas taps and plain double
   * taps are ignored, and annotation taps become view model actions.
   */
  private val tapGestureListener = object : ITapGestureListener2, IDoubleTapGestureListener {
    override fun onSingleTapAnnotation(args: ITapGestureListener2.AnnotationTappingEventArg) {
      workspaceViewModelActions.tryEmit(AnnotationTapAction(this@WorkspaceUI, args))
    }

    override fun onDoubleTapOnAnnotations(args: IDoubleTapGestureListener.DoubleTapOnAnnotationsArgs?) {
      workspaceViewModelActions.tryEmit(DoubleTapOnAnnotations(args, this@WorkspaceUI, lifecycleOwner))
    }

    override fun onSingleTapCanvas(canvasTappingEventArg: ITapGestureListener2.CanvasTappingEventArg) {}
    override fun onDoubleTap(p0: Float, p1: Float) {}
  }

  /**
   * Tap-and-hold selects every annotation in the held list directly on the workspace, without a
   * view model action.
   */
  private val tapAndHoldListener = object : ITapGestureListener2 {
    override fun onSingleTapAnnotation(args: ITapGestureListener2.AnnotationTappingEventArg) {
      workspace.setSelectedAnnotations(args.selectedAnnotationList.annotationIds())
    }

    override fun onSingleTapCanvas(args: ITapGestureListener2.CanvasTappingEventArg) {}
  }

  /**
   * The grid is shown only while a pan or zoom runs; both the start and the end are reported to
   * both view models, and the radar's end action carries the final arguments.
   */
  private fun bindViewModelToWorkspaceViewportEvents() {
    workspace.addViewportChangedEventListener(object : IViewportChangedEventListener {
      override fun onViewportPanZoomStart(args: IViewportChangedEventListener.Args) {
        workspace.setGridVisibility(true)
        workspaceViewModelActions.tryEmit(ViewportPanZoomStartAction(this@WorkspaceUI, args))
        radarViewModelActions.tryEmit(ViewportPanZoomStartRadarAction)
      }

      override fun onViewportPanZoomEnd(args: IViewportChangedEventListener.Args) {
        workspace.setGridVisibility(false)
        workspaceViewModelActions.tryEmit(ViewportPanZoomEndAction(this@WorkspaceUI, args))
        radarViewModelActions.tryEmit(ViewportPanZoomEndRadarAction(args))
      }
    })
  }

  private fun bindViewModelToWorkspaceCanvasTransformEvents() {
    workspace.setCanvasTransformChangedEventListener(object : ICanvasTransformChangedEventListener {
      override fun onCanvasTransformReset(args: ICanvasTransformChangedEventListener.Args) {
        workspaceViewModelActions.tryEmit(CanvasTransformResetAction(args))
      }

      // The FutureTask has an empty body, so running it only completes it. The same task goes to
      // blockSwapBufferUntilFutureIsDone and to CanvasTransformUpdateAction, which ties the buffer
      // swap to that action.
      override fun onCanvasTransformChangedBy(args: ICanvasTransformChangedEventListener.Args) {
        workspaceView.rendererControl.blockSwapBufferUntilFutureIsDone {
          FutureTask<Void>({}, null).also {
            workspaceViewModelActions.tryEmit(CanvasTransformUpdateAction(args, it))
          }
        }
      }
    })
  }

  /**
   * The same tapGestureListener object is registered for single taps and for double taps.
   */
  private fun bindViewModelToWorkspaceTapEvents() {
    workspace.addTapGestureListener(tapGestureListener)
    workspace.addTapNHoldGestureListener(tapAndHoldListener)
    workspace.setDoubleTapGestureListener(tapGestureListener)
  }

  private fun bindViewModelToWorkspaceSelectionEvents() {
    selectionBoxConfigurator.register(object : IAnnotationSelectionChangedEventListener {
      override fun onAnnotationSelectionCleared() {
        viewModel.annotationAdornerDropdown.dismiss()
      }

      // The action set gets properties only for a single selection; with several annotations,
      // toProperties yields an empty map. The link and sound adorners follow that set. The closed
      // dropdown adorner shows when any delete, lock, unlock, group or ungroup operation is
      // allowed, and the open one is hidden because a new selection starts with the dropdown
      // closed.
      override fun onAnnotationSelectionChanged(args: IAnnotationSelectionChangedEventListener.Args) {
        AnnotationActionSet.fromRecordProperties(
          args.selectedAnnotations.toProperties()
        ).let {
          selectionBoxConfigurator.showAdorner(
            100,
            it.isCornerIconPageLink(),
            true
          )
          selectionBoxConfigurator.showAdorner(
            101,
            it.isCornerIconWebLink(),
            true
          )
          selectionBoxConfigurator.showAdorner(
            102,
            it.isCornerIconSound(),
            true
          )
          selectionBoxConfigurator.showAdorner(
            103,
            dropdownAdornerVisibility(args),
            true
          )
          selectionBoxConfigurator.showAdorner(
            104,
            false,
            true)

          // Alignment is set after all visibilities are decided.
          selectionBoxConfigurator.showAdornerAt(AdornerAlignment.Right)
        }
      }
    })
  }

  private fun bindWorkspaceToClearAllSelectedAnnotations() {
    bind(viewModel.workspace.clearSelectedAnnotations) {
      workspace.clearSelection()
    }
  }

  /**
   * Finishing a marquee selection turns finger inking off in the command bar.
   */
  private fun bindWorkspaceToMarqueeSelectionFinished() {
    bind(viewModel.workspace.marqueeSelectionFinished) {
      commandBarHelper.setFingerInking(false)
    }
  }

  /**
   * Example: for a selection that allows only grouping, this is true only while
   * isGroupUngroupSupported is true.
   */
  private fun dropdownAdornerVisibility(args: IAnnotationSelectionChangedEventListener.Args): Boolean =
    isDeleteLockUnlockAdornerAvailable(args) || isGroupUngroupAdornerAvailable(args)

  // Operation codes 0, 7 and 8: delete, lock and unlock
  private fun isDeleteLockUnlockAdornerAvailable(args: IAnnotationSelectionChangedEventListener.Args): Boolean =
    listOf(0, 7, 8).any { args.selectedAnnotations.isOperationAvailable(it) }

  // Operation codes 5 and 6: group and ungroup
  private fun isGroupUngroupAdornerAvailable(args: IAnnotationSelectionChangedEventListener.Args): Boolean =
    listOf(5, 6).any { args.selectedAnnotations.isOperationAvailable(it) && isGroupUngroupSupported }

  /**
   * Each adorner tap is converted at once by the Args toEvent below, which may read records
   * synchronously, and the result is emitted as an action.
   */
  private fun bindViewModelToWorkspaceAdornerEvents() {
    selectionBoxConfigurator.register { args ->
      args.toEvent().let {
        workspaceViewModelActions.tryEmit(AdornerClickAction(this@WorkspaceUI, it))
      }
    }
  }

  /**
   * Swaps the two dropdown adorners so that one of them shows: open hides 103 and shows 104, and
   * closed does the reverse.
   */
  private fun bindViewModelToAnnotationDropdownToggleEvents() {
    bind(viewModel.annotationAdornerDropdown.isDropDownVisibles) { visible ->
      if (visible) {
        selectionBoxConfigurator.showAdorner(
          103,
          false,
          true
        )
        selectionBoxConfigurator.showAdorner(
          104,
          true,
          true
        )
      } else {
        selectionBoxConfigurator.showAdorner(
          104,
          false,
          true
        )
        selectionBoxConfigurator.showAdorner(
          103,
          true,
          true
        )
      }
    }
  }

  /**
   * stateIn suspends until pens has a first value, so selection-state bindings start only once the
   * pen list is known, and each tool selection then sees the latest pens.
   */
  private fun bindWorkspaceToViewModelToolSelections() {
    scope.launchAndLogError {
      val pensFlow = viewModel.penPicker.pens.stateIn(this)
      bind(viewModel.workspace.isSelectionActivated) {
        ToolSelectionAction(this@WorkspaceUI, pensFlow)(it)
      }
    }
  }

  /**
   * Finger entries set the touch tool and every other entry sets the hardware tool for its id. The
   * handwriting engine is told whether any pen has inking behaviour, so an empty list reports
   * false.
   */
  private fun bindWorkspaceToViewModelPenConfigurations() {
    bindWithoutThreadSwitch(viewModel.penPicker.pens) { pens ->
      var handwritingRecognitionAvailable = false
      for (pen in pens) {
        val penProperties: PenProperties = pen.penConfiguration.toPenProperties()
        if (pen.toolID.toolType == ToolType.Finger) {
          toolChanger.switchTouchToolProperties(penProperties)
        } else {
          toolChanger.setHardwareToolProperties(pen.toolID, penProperties)
        }
        // Behaviour 1 is inking
        if (penProperties.penBehaviour == 1) {
          handwritingRecognitionAvailable = true
        }
      }
      handwritingEngine.onToolChange(handwritingRecognitionAvailable)
    }
  }

  /**
   * Each default thickness value becomes the override for the hardware pen tool type.
   */
  private fun bindWorkspaceToViewModelDefaultPenThickness() {
    bindWithoutThreadSwitch(viewModel.penPicker.defaultThicknesses) { thickness ->
      toolChanger.setHardwarePenToolDataOverride(ToolType.Pen, thickness)
    }
  }

  /**
   * Highlighters keep only colour and thickness, with the colour mapped to a highlighter type;
   * other pens also pass their behaviour.
   */
  internal fun PenConfiguration.toPenProperties(): PenProperties = if (type == PenType.HIGHLIGHTER_PEN) {
    PenProperties(
      color.toHighlighterType(),
      thickness.toFloat()
    )
  } else {
    PenProperties(
      0,
      behaviour,
      color,
      thickness.toFloat()
    )
  }

  /**
   * A reset finger entry returns touch to the default pan-zoom tool; any other tool id has its
   * hardware properties cleared.
   */
  private fun bindWorkspaceToViewModelResetPenConfigurations() {
    bindWithoutThreadSwitch(viewModel.penPicker.penConfigurationsToReset) { penToRemove ->
      if (penToRemove.toolType == ToolType.Finger) {
        toolChanger.switchTouchToolProperties(PanZoomProperties.DEFAULT)
      } else {
        toolChanger.clearHardwareToolProperties(penToRemove)
      }
    }
  }

  /**
   * The developer option buttons switch the touch tool to ink, erase or pan-zoom directly,
   * bypassing the pen picker.
   */
  private fun bindWorkspaceToViewModelDeveloperOptions() {
    activityBinding.developerOptionsView.developerOptionsInkByTouchButton.setOnClickListener {
      toolChanger.switchTouchToolProperties(
        PenProperties(0, 0, 3.0f)
      )
    }
    activityBinding.developerOptionsView.developerOptionsEraseByTouchButton.setOnClickListener {
      toolChanger.switchTouchToolProperties(
        EraserProperties()
      )
    }
    activityBinding.developerOptionsView.developerOptionsPanZoomButton.setOnClickListener {
      toolChanger.switchTouchToolProperties(
        PanZoomProperties.DEFAULT
      )
    }
  }

  inner class WorkspaceListener : WorkspaceView.Listener {
    override fun OnWorkspaceResized() {
    }

    /**
     * The handwriting engine is told first, and then the bindings in onWorkspaceReady are
     * launched.
     */
    override fun OnWorkspaceReady() {
      handwritingEngine.onWorkspaceReady()
      onWorkspaceReady()
    }

    override fun OnWorkspaceDrewFirstFrameAfterResize() {
    }
  }

  /**
   * doNotEcho is carried over as the event's echo flag, and the viewport becomes a SimpleRect.
   */
  internal fun IViewportChangedEventListener.Args.toEvent(type: PanZoomEventType): PanZoomEvent {
    val isCausedByEcho = doNotEcho
    return PanZoomEvent(
      isCausedByEcho,
      type,
      viewportRect.toSimpleRect()
    )
  }

  internal fun ITapGestureListener2.AnnotationTappingEventArg.toEvent(): AnnotationClickEvent {
    AnnotationActionSet.fromRecordProperties(selectedAnnotationList.toProperties()).let {
      return AnnotationClickEvent(
        it,
      )
    }
  }

  /**
   * Adorner ids 100 and 101 build a link action and 102 a sound action; the non-null assertions
   * throw if the selection's action set has no link or no sound. Any other id, including both
   * dropdown adorners, builds the more-options menu.
   */
  private fun ISelectionAdornerHandler.Args.toEvent(): AdornerClickEvent {
    return AnnotationActionSet.fromRecordProperties(selectedAnnotations.toProperties()).let {
      when (operationName) {
        100, 101 -> {
          AdornerAction.Link(
            it.linkAction!!.linkUri,
            it.linkAction!!.isPageLink()
          ).let(::AdornerClickEvent)
        }
        102 -> {
          AdornerAction.Sound(it.soundAction!!.soundId).let(::AdornerClickEvent)
        }
        else -> {
          // All flags start off, and only a single selection can turn on text suggestions, ink
          // conversion and the infinite cloner toggles.
          val selectedAnnotationIds = selectedAnnotations.annotationIds()
          var textAnnotationSuggestions: List<String> = emptyList()
          var canConvertInk = false
          var fullLockingAvailable = false
          var infiniteClonerOffAvailable = false

          // Each record is read synchronously through executeDirectly and the future's get, and
          // ids whose record is null are dropped; the open page id must be set, or the assertion
          // throws.
          val annotationsList = selectedAnnotationIds
            .mapNotNull { annotationId ->
              var annotationRecordHandle: AnnotationRecordHandle? = null
              workspaceView.executeDirectly {
                annotationRecordHandle = workspaceDocument.annotationById(
                  _openPageId.value!!,
                  annotationId
                ).get()
              }
              annotationRecordHandle
            }

          // Locked annotations get no suggestions and no ink conversion. Exactly one cloner toggle
          // is offered: off if the first record is an infinite cloner, on otherwise, including
          // when no record was found.
          if (selectedAnnotationIds.size == 1) {
            var annotationRecordHandle: AnnotationRecordHandle? = null
            workspaceView.executeDirectly {
              annotationRecordHandle = workspaceDocument.annotationById(
                _openPageId.value!!,
                selectedAnnotationIds.first()
              ).get()
            }
            annotationRecordHandle?.let { annotation ->
              textAnnotationSuggestions = if (annotation.lockState.isNotLocked) {
                handwritingProcessor.getTextAnnotationSuggestions(annotation)
              } else {
                emptyList()
              }
              canConvertInk = if (annotation.lockState.isNotLocked) {
                handwritingProcessor.canConvertInk(annotation)
              } else {
                false
              }
            }
            fullLockingAvailable = !annotationsList.isInfiniteClonerAndNotEmpty()
            infiniteClonerOffAvailable = !fullLockingAvailable
          }

          // The z-order options are also read synchronously; bring-to-front and send-to-back are
          // offered only when they are listed.
          var zOrderOptions = emptyList<ZOrderManipulationOption>()
          workspaceView.executeDirectly {
            zOrderOptions =
              workspace.supportedZOrderManipulationOptionsForSelectedAnnotation.get()
          }

          val allowSendToBack =
            zOrderOptions.contains(ZOrderManipulationOption.SendToBack)
          val allowBringToFront =
            zOrderOptions.contains(ZOrderManipulationOption.BringToFront)

          // A video annotation anywhere in the selection disables cloning and both infinite cloner
          // toggles.
          val containsVideoAnnotation = annotationsList.containsVideoAnnotation()

          // Example: one unlocked plain annotation that allows delete and lock gives allowDelete,
          // allowLock and allowInfiniteClonerOn true, and it passes the interlock unchanged.
          val moreOptions = AdornerAction.MoreOptions(
            annotationIds = selectedAnnotationIds,
            annotations = annotationsList,
            adornerCenterX = adornerCenterInScreenCoordinate.x,
            adornerCenterY = adornerCenterInScreenCoordinate.y,
            allowDelete = selectedAnnotations.isOperationAvailable(0),
            allowUnlock = selectedAnnotations.isOperationAvailable(8),
            allowLock = selectedAnnotations.isOperationAvailable(7),
            allowGroup = selectedAnnotations.isOperationAvailable(5) && isGroupUngroupSupported,
            allowUngroup = selectedAnnotations.isOperationAvailable(6) && isGroupUngroupSupported,
            allowClone = selectedAnnotations.isOperationAvailable(4) && !containsVideoAnnotation,
            allowInfiniteClonerOn = fullLockingAvailable && !containsVideoAnnotation,
            allowInfiniteClonerOff = infiniteClonerOffAvailable && !containsVideoAnnotation,
            allowBringToFront = allowBringToFront,
            allowSendToBack = allowSendToBack,
            allowTextConversion = canConvertInk,
            textSuggestions = textAnnotationSuggestions,
            )
            .setSelectedAnnotationsAdornerActionInterlocksIfNeeded()

          AdornerClickEvent(moreOptions)
        }
      }
    }
  }

  /**
   * Looks only at the first record, and an empty list gives false.
   */
  private fun List<AnnotationRecordHandle>.isInfiniteClonerAndNotEmpty(): Boolean {
    return firstOrNull()?.isInfiniteCloner() ?: false
  }

  /**
   * An annotation counts as video when its properties contain widgetId but not widgetConfig.
   */
  private fun List<AnnotationRecordHandle>.containsVideoAnnotation(): Boolean {
    return any { annotation ->
      val hasVideoWidgetProperty =
        annotation.properties.containsKey("widgetId") && !annotation.properties.containsKey("widgetConfig")
      hasVideoWidgetProperty
    }
  }

  // An infinite cloner only offers switching the cloner off; a locked selection only offers unlocking
  private fun AdornerAction.MoreOptions.setSelectedAnnotationsAdornerActionInterlocksIfNeeded(): AdornerAction =
    if (allowInfiniteClonerOff) {
      // This case is checked first, so a selection that allows both cloner off and unlock keeps
      // only cloner off.
      copy(
        allowDelete = false,
        allowUnlock = false,
        allowLock = false,
        allowGroup = false,
        allowUngroup = false,
        allowClone = false,
        allowInfiniteClonerOn = false,
        allowBringToFront = false,
        allowSendToBack = false,
        allowTextConversion = false
      )
    } else if (allowUnlock) {
      // allowInfiniteClonerOff is forced off here as well, leaving unlock as the only option.
      copy(
        allowDelete = false,
        allowLock = false,
        allowGroup = false,
        allowUngroup = false,
        allowClone = false,
        allowInfiniteClonerOn = false,
        allowInfiniteClonerOff = false,
        allowBringToFront = false,
        allowSendToBack = false,
        allowTextConversion = false
      )
    } else {
      this
    }

  /**
   * Returns a copy of the properties only when exactly one annotation is listed; empty and
   * multiple selections give an empty map.
   */
  private fun IAnnotationList.toProperties(): Map<String, String> {
    return if (properties.size == 1) {
      properties.first().copy
    } else emptyMap()
  }

  /**
   * Collects the ids in list order, and an empty list gives an empty result.
   */
  private fun IAnnotationList.annotationIds(): List<UUID> {
    return ArrayList<UUID>().apply {
      properties.forEach { it: IAnnotationProperties ->
        add(it.id())
      }
    }
  }

  /**
   * Picks the highlighter type whose opaqueColor equals the colour, and any unmatched colour falls
   * back to Yellow.
   */
  private fun Int.toHighlighterType(): HighlighterType =
    HighlighterType.values().firstOrNull { it.opaqueColor == this } ?: HighlighterType.Yellow

  /**
   * isAdded wins over isRemoved if both are set, and neither gives a modified change.
   */
  internal fun IAnnotationChangeHint.getToAnnotationChangeType(): AnnotationChangeType {
    return when {
      isAdded -> AnnotationChangeType.ANNOTATION_ADDED_CHANGE
      isRemoved -> AnnotationChangeType.ANNOTATION_REMOVED_CHANGE
      else -> AnnotationChangeType.ANNOTATION_MODIFIED_CHANGE
    }
  }

  /**
   * True only for the document's external update source id.
   */
  internal fun UUID.isExternalSourceId(): Boolean = this == IDocument.ExternalUpdateSourceId

  private fun UUID?.isValidId(): Boolean = this != UUID(0, 0)

  /**
   * Returns null for a null receiver and for any id that isValidId rejects, and the receiver
   * itself otherwise.
   */
  internal fun UUID?.toValidIdOrNull(): UUID? = if (!this.isValidId()) null else this

  /**
   * Annotation changes become AnnotationChangedNotifier actions and page metadata changes become
   * PageScreenShadeNotifier actions, and both carry the update source id.
   */
  inner class DocumentChangedListener : IDocumentChangedListener {
    override fun onDocumentChanged(
      updateSourceId: UUID,
      pageId: UUID,
      annotationId: UUID,
      changeHint: IAnnotationChangeHint,
      recordHandle: AnnotationRecordHandle?
    ) {
      workspaceViewModelActions.tryEmit(AnnotationChangedNotifier(changeHint, recordHandle, updateSourceId, this@WorkspaceUI, pageId, annotationId))
    }

    override fun onDocumentChanged(
      updateSourceId: UUID,
      pageId: UUID,
      changeHint: IPageMetadataChangeHint,
      recordHandle: PageRecordHandle
    ) {
      workspaceViewModelActions.tryEmit(PageScreenShadeNotifier(this@WorkspaceUI, pageId, recordHandle, updateSourceId))
    }
  }

  /**
   * Page boundary drag progress and page extension are reported only to the radar view model.
   */
  private inner class PageExtensionEventListener : IPageExtensionEventListener {
    override fun OnPastBoundariesChangeBegin() {
      radarViewModelActions.tryEmit(PastBoundariesStartAction)
    }

    override fun OnPastBoundariesProgressChanged(progress: Float) {
      radarViewModelActions.tryEmit(PastBoundariesProgressAction(progress))
    }

    override fun OnPastBoundariesChangeEnd() {
      radarViewModelActions.tryEmit(PastBoundariesEndAction)
    }

    override fun OnExtendPage() {
      radarViewModelActions.tryEmit(ExtendPageAction)
    }
  }

  /**
   * Zoom fits the viewport's height when the window is split or the viewport is narrower than the
   * screen, and its width otherwise. Offsets are in screen pixels. Example: viewport 0,0 to
   * 800,600 on a 1600 by 900 screen has aspect 1.33, below 1.78, so zoom is 900/600 = 1.5. Then
   * offset_x = -(400 - 400 * 1.333) * 1.5 = 200, which centres the 1200 pixel wide page, and
   * offset_y = 0. Here bounds is the parameter, not the field.
   */
  internal fun SimpleRect.toCanvasTransformState(bounds: Rect): String {
    val panZoomWidth: Double = right - left
    val panZoomHeight: Double = bottom - top
    val panZoomAspectRatio: Double = panZoomWidth / panZoomHeight
    val screenAspectRatio: Double = bounds.width().toDouble() / bounds.height()
    val zoom: Double = if (inMultiWindowMode() || panZoomAspectRatio < screenAspectRatio) {
      bounds.height() / panZoomHeight
    } else {
      bounds.width() / panZoomWidth
    }

    // In split mode the viewport is pinned to the nearer screen side; on the right branch, right *
    // zoom plus the offset equals the screen width.
    val offsetX = -(if (inMultiWindowMode()) {
      if (isViewportCloserToRightSideOfScreen(this, zoom, bounds)) {
        right - bounds.width() / zoom
      } else {
        left
      }
    } else if (panZoomAspectRatio < screenAspectRatio) {
      (left + right) /
        2 - (panZoomWidth / 2) * (screenAspectRatio / panZoomAspectRatio)
    } else {
      left
    }) * zoom

    // Example for a wide viewport 0,0 to 800,200 on 1600 by 900: zoom = 1600/800 = 2 and offset_x
    // = 0. Then offset_y = -(100 - 100 * 4 / 1.78) * 2 = 250, which centres the 400 pixel tall
    // page.
    val offsetY = (if (inMultiWindowMode() || panZoomAspectRatio < screenAspectRatio) {
      -top
    } else {
      -((top + bottom) /
        2 - (panZoomHeight / 2) * (panZoomAspectRatio / screenAspectRatio))
    }) * zoom

    // Produces JSON holding the offsets, the zoom and a fixed transform type, in the form
    // restoreCanvasTransformState is given here.
    return "{\"offset_x\":${offsetX},\"offset_y\":${offsetY},\"zoom\":${zoom},\"transform_type\":7}"
  }

  /**
   * pageRecordById caches the record of each page added here, so screen shade and size updates can
   * edit it and push a clone; those updates ignore pages that were not added here.
   */
  inner class WorkspaceDocumentImpl : WorkspaceDocument {
    val pageRecordById: MutableMap<UUID, PageRecordHandle> = mutableMapOf()

    /**
     * Sound stops before the page switches; the id is then published and the saved transform
     * dropped, so setCanvasBounds does not restore the previous page's view.
     */
    override fun setOpenPage(pageId: UUID) {
      viewModel.workspace.stopSound()
      workspace.switchPage(pageId)
      _openPageId.tryEmit(pageId)
      canvasTransformState = null
    }

    /**
     * The extension settings are applied on every call. When useExtendedBounds is true, the lower
     * limits are lifted, and any transform saved by setViewport is reapplied after the bounds
     * change.
     */
    override fun setCanvasBounds(unextendedBounds: SimpleRect, extendedBounds: SimpleRect, useExtendedBounds: Boolean) {
        whiteboard.settings.applySettings.let { settings ->
            settings.applySetting("BOUNDS_EXTENTION_RESISTANCE", 0.35f)
            settings.applySetting("BOUNDS_EXTENTION_DISTANCE", 100.0f)
            settings.applySetting("MINIMUM_PANNING_TIME_TO_EXTEND_PAGE_BOUNDS_MS", 500)
        }
        workspace.canvasConfigurator.setExtendableBounds(
            unextendedBounds.toRectF(), extendedBounds.toRectF()
        )
        if (useExtendedBounds) {
            workspace.canvasConfigurator.removeExtendableLowerBoundsLimits(false)
        }
        canvasTransformState?.let { workspace.restoreCanvasTransformState(it) }
    }

    /**
     * Skipped while the view or bounds have zero size; bounds, which is lateinit, is only read
     * once the view itself has a size.
     */
    override fun setViewport(viewport: SimpleRect) {
      if (workspaceView.width > 0 && workspaceView.height > 0 && bounds.width() > 0 && bounds.height() > 0) {
        canvasTransformState = viewport.toCanvasTransformState(bounds)
        workspace.restoreCanvasTransformState(canvasTransformState)
      }
    }

    /**
     * The style is inserted before the page that references it, and a clone of the page is cached
     * so later metadata updates start from it.
     */
    override fun addPage(pageId: UUID, styleId: UUID) {
      createPageStyleRecordHandle(RecordVersion.V1).let { pageStyle ->
        pageStyle.id = styleId
        pageStyle.background = SolidBrush(-1)
        createPageRecordHandle(RecordVersion.V1).let { page ->
          page.id = pageId
          page.setTitle("")
          page.setSize(SizeD(800.0, 600.0))
          page.styleId = styleId
          pageRecordById[pageId] = page.clone()
          gatewayV1.insertPageStyleRecord(pageStyle)
          gatewayV1.insertPageRecord(page, false)
        }
      }
    }

    /**
     * The page is removed before its style, the reverse of addPage, and its cached record is
     * dropped.
     */
    override fun removePage(pageId: UUID, styleId: UUID) {
      gatewayV1.removePage(pageId, false)
      gatewayV1.removePageStyle(styleId)
      pageRecordById.remove(pageId)
    }

    private fun getGateway(cwbRecordVersion: Int) =
      if (cwbRecordVersion == 1) gatewayV1 else gatewayV2

    /**
     * A clone carrying styleId is inserted, the page switches to it, and only then is the old
     * style removed, so the page keeps a style present throughout; both calls choose the gateway
     * from the record's version.
     */
    override fun updatePageStyle(
      pageId: UUID,
      prevStyleId: UUID,
      styleId: UUID,
      pageStyleRecord: PageStyleRecordHandle
    ) {
      getGateway(pageStyleRecord.version.raw).run {
        insertPageStyleRecord(pageStyleRecord.clone().apply { id = styleId })
        changePageStyle(pageId, styleId, false)
      }
      getGateway(pageStyleRecord.version.raw).removePageStyle(prevStyleId)
    }

    /**
     * An unknown page id does nothing. A null shade leaves the shade fields as they are but still
     * pushes the cached record's metadata.
     */
    override fun updatePageScreenShade(pageId: UUID, screenShade: SimpleRect?) {
      pageRecordById[pageId]?.let {
        if (screenShade != null) {
          it.isScreenShadeVisible = true
          it.screenShade = screenShade.toRectD()
        }
        with(it.clone()) {
          getGateway(version.raw).updatePageRecordMetadata(
            pageId,
            this,
            false
          )
        }
      }
    }

    /**
     * Updates the cached size and pushes a clone of the record; unknown pages are ignored.
     */
    override fun updatePageSize(pageId: UUID, width: Int, height: Int) {
      pageRecordById[pageId]?.let {
        it.setSize(SizeD(width.toDouble(), height.toDouble()))
        with(it.clone()) {
          getGateway(version.raw).updatePageRecordMetadata(pageId, this, false)
        }
      }
    }

    /**
     * The record's clone, not the handle itself, is passed to the gateway chosen by its version,
     * with undoRedo forwarded as given.
     */
    override fun addAnnotation(
      pageId: UUID,
      annotationRecord: AnnotationRecordHandle,
      undoRedo: Boolean
    ) {
      getGateway(annotationRecord.version.raw).insertAnnotationRecord(
        annotationRecord.clone(),
        pageId,
        undoRedo
      )
    }

    override fun updateAnnotation(
      pageId: UUID,
      annotationRecord: AnnotationRecordHandle,
      undoRedo: Boolean
    ) {
      getGateway(annotationRecord.version.raw).updateAnnotationRecord(
        annotationRecord.clone(),
        pageId,
        undoRedo
      )
    }

    /**
     * Always reads through gatewayV2 and returns a future; the adorner handler blocks on that
     * future inside executeDirectly.
     */
    fun annotationById(
      pageId: UUID,
      annotationId: UUID
    ): Future<AnnotationRecordHandle> {
      return gatewayV2.getAnnotationRecord(pageId, annotationId)
    }

    /**
     * Removal goes through gatewayV1 whatever the record's version.
     */
    override fun removeAnnotation(pageId: UUID, annotationId: UUID, undoRedo: Boolean) {
      gatewayV1.removeAnnotationRecord(annotationId, pageId, undoRedo)
    }

    /**
     * Background annotations are attached to a page style rather than a page. Add and update
     * choose the gateway by version, while removeBackgroundAnnotation always uses gatewayV1.
     */
    override fun addBackgroundAnnotation(
      styleId: UUID,
      annotationRecord: AnnotationRecordHandle
    ) {
      getGateway(annotationRecord.version.raw).insertAnnotationRecordForPageStyle(
        annotationRecord.clone(),
        styleId
      )
    }

    override fun updateBackgroundAnnotation(
      styleId: UUID,
      annotationRecord: AnnotationRecordHandle
    ) {
      getGateway(annotationRecord.version.raw).updateAnnotationRecordForPageStyle(
        annotationRecord.clone(),
        styleId
      )
    }

    override fun removeBackgroundAnnotation(styleId: UUID, annotationId: UUID) {
      gatewayV1.removeAnnotationRecordForPageStyle(
        annotationId,
        styleId
      )
    }

    /**
     * Only signals clearUndoRedoSignals subscribers; nothing is cleared here.
     */
    override fun clearUndoRedo() {
      _clearUndoRedoSignals.tryEmit(Unit)
    }
  }

  /**
   * attributionMenu is nullable, and the double-tap action skips its attribution update when it is
   * null.
   */
  data class ViewModelFacade(
    val workspace: WorkspaceViewModel,
    val resourceReader: ResourceReader,
    val radar: RadarViewModel,
    val penPicker: PenPickerViewModel,
    val annotationAdornerDropdown: AnnotationAdornerDropdownViewModel,
    val attributionMenu: AttributionMenuViewModel?
  )
}
