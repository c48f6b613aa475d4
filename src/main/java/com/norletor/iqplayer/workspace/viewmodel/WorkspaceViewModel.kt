/*
 * Turns the pages of an interactive lesson into actions that build and update a WorkspaceDocument,
 * and sends edits made on that document back into the lesson. While workspaceDocumentActions has
 * subscribers, it keeps one WorkspaceDocumentActionsForPageHelper per prioritized page id; each
 * helper collects its page's content events and sends document lambdas into one shared channel,
 * and the helper for the first id is marked open. Annotation and screen shade changes from
 * whiteboardListener come back through publishPageContentEvent, either into the open page's edit
 * channel or as a one-off edit of another page. The helpers fill shared maps that click handling,
 * viewport clamping and resource resolution read: widget info, lab activity types, locked
 * annotations, image fetchers and canvas rects. Page editing starts when that flow's upstream is
 * collected and stops in its finally block.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.bindings.cwbdocument.widgetId
import com.norletor.commonplayer.util.kotlin.createChildScope
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.commonplayer.util.kotlin.mutableReplayFlow
import com.norletor.commonplayer.util.kotlin.emitOnStart
import com.norletor.commonplayer.util.kotlin.or
import com.norletor.commonplayer.util.kotlin.and
import com.norletor.iqplayer.attribution.AttributionInteractor
import com.norletor.iqplayer.canvas.sharedviewmodel.isMoreSpaceAvailable
import com.norletor.iqplayer.canvas.sharedviewmodel.withMoreSpace
import com.norletor.iqplayer.cwb.sharedadapter.LaunchMethod
import com.norletor.iqplayer.lab.domain.ActivityJsonParser
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.CwbAssetLessonResource
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LabActivityType
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.lesson.domain.SourceMarkedInteractiveLesson
import com.norletor.iqplayer.lesson.domain.SourceMarkedInteractivePage
import com.norletor.iqplayer.lesson.domain.SourceMarkedPageContentSource
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.lesson.domain.unsourced
import com.norletor.iqplayer.lesson.domain.snapshots
import com.norletor.iqplayer.preview.domain.ImageProvider
import com.norletor.iqplayer.preview.domain.ProvidedImage
import com.norletor.iqplayer.preview.domain.ProvidedImageType
import com.norletor.iqplayer.soundplayer.domain.SoundPlayer
import com.norletor.iqplayer.touch.adapter.PointerAction
import com.norletor.iqplayer.touch.adapter.PointerType
import com.norletor.iqplayer.touch.adapter.TouchEvent
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.notebook.isWidgetAddon
import com.norletor.iqplayer.widget.domain.OpenLabWidget
import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo
import com.norletor.iqplayer.workspace.interactor.LinkInteractor
import com.norletor.iqplayer.youtube.domain.VideoPlayback
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.shareIn

/**
 * Also derives the interaction, insertion and selection state flows from the lab widget, video
 * playback, network, loading and tool selection inputs.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class WorkspaceViewModel internal constructor(
    private val scope: CoroutineScope,
    private val lesson: SourceMarkedInteractiveLesson,
    private val lessonNavigator: LessonNavigator,
    private val openLabWidget: OpenLabWidget,
    private val youtubeVideoPlayback: VideoPlayback,
    internal val imageProvider: ImageProvider,
    private val soundPlayer: SoundPlayer,
    private val linkInteractor: LinkInteractor,
    private val activityJsonParser: ActivityJsonParser,
    attributionInteractor: AttributionInteractor?,
    private val isCsLessonNetworkDisconnected: Flow<Boolean>,
    val isOpenActivityCollaborative: Flow<Boolean>,
    val supportsContributorAttribution: Flow<Boolean>,
    private val loadingViewModel: LoadingViewModel,
) {
    /**
     * The collector of openPageId started by startOpenPageEditing; finishOpenPageEditing cancels
     * and joins it before closing the edit channel.
     */
    private var pageContentPublishingJob: Job? = null
    /**
     * The page whose edits go straight into pageContentChannel; while it is null,
     * publishPageContentEvent sends every change as a one-off edit.
     */
    private var pageContentPublishingPageId: UUID? = null
    /**
     * The open lab lesson id if there is one, otherwise the navigator's open page; onViewportEvent
     * clamps to and saves the viewport of this page.
     */
    private var workspacePageId: UUID? = null

    private val unsourcedLesson: InteractiveLesson = lesson.unsourced()

    /**
     * Receives each helper when setOpen runs, so the preview refs and loading state below follow
     * whichever page is open now.
     */
    private val openPageHelpers = mutableReplayFlow<WorkspaceDocumentActionsForPageHelper>(1)

    /**
     * flatMapLatest drops the old helper's refs when another page opens; collectors see an empty
     * ref before the first helper arrives.
     */
    val singleLabPreviewRefs: Flow<SingleLabPreviewRef> = openPageHelpers
        .flatMapLatest {
            it.singleLabPreviewRefs
        }
        .emitOnStart(SingleLabPreviewRef())

    init {
        // With a lab lesson open its id wins over the navigator's page id.
        combine(lesson.openLabLessonId, lessonNavigator.openPageId, ::Pair).launchAndLogErrorIn(scope) {
            workspacePageId = it.first ?: it.second
        }

        // The lab lesson id reaches AttributionPageUpdate only while contributor attribution is
        // supported; otherwise it is passed as null.
        attributionInteractor?.let { interactor ->
            combine(
                combine(lesson.openLabLessonId, supportsContributorAttribution) { labLessonId, supported ->
                    labLessonId.takeIf { supported }
                },
                lessonNavigator.openPageId
            ) { attributionLessonId, pageId ->
                AttributionPageUpdate(interactor)(attributionLessonId, pageId)
            }.launchAndLogErrorIn(scope)
        }

        // The shared loading state mirrors the open helper's isLoading, which stays true until
        // that page's first snapshot has been processed.
        openPageHelpers.flatMapLatest { it.isLoading }
            .onEach {
                loadingViewModel.setLoading(it)
            }
            .launchAndLogErrorIn(scope)
    }

    /**
     * Canvas bounds per page, written by each helper's emitCanvas and read by onViewportEvent to
     * keep the viewport inside the canvas.
     */
    private val canvasRectByPageId = mutableMapOf<UUID, SimpleRect>()

    /**
     * The initial finger pan-zoom selection fills the replay cache, which onTouchForSelection
     * reads by index 0 before any tool is selected.
     */
    private val toolSelections = mutableReplayFlow<ToolSelection>().apply {
        tryEmit(
            ToolSelection(
                pointerId = null,
                pointerType = PointerType.FINGER_POINTER,
                toolType = ToolType.PAN_ZOOM_TOOL
            )
        )
    }

    /**
     * Built from the lab widget info stream by NonInteractiveLabActivityOpenFlow.
     */
    private val isNonInteractiveLabActivityOpen: Flow<Boolean> by lazy {
        NonInteractiveLabActivityOpenFlow(openLabWidget.labWidgetInfo)
    }

    /**
     * For each new lab widget info, the previous inner flow is cancelled and
     * FullScreenLabPreviewFlatMap emits into a fresh one.
     */
    private val isFullScreenLabPreviewShown: Flow<Boolean> by lazy {
        openLabWidget.labWidgetInfo.flatMapLatest { info ->
            flow { FullScreenLabPreviewFlatMap(this@WorkspaceViewModel)(this, info) }
        }
    }

    private val isYouTubeVideoPlaying: Flow<Boolean> by lazy { youtubeVideoPlayback.isPlaying }

    /**
     * Lesson-page interaction is disabled when any of these five sources is true.
     */
    private val isWorkspaceInteractionDisabledForLessonPage: Flow<Boolean> by lazy {
        isNonInteractiveLabActivityOpen
            .or(isFullScreenLabPreviewShown)
            .or(isYouTubeVideoPlaying)
            .or(isCsLessonNetworkDisconnected)
            .or(loadingViewModel.isLoading)
    }

    val isWorkspaceInteractionAvailableForLessonPage: Flow<Boolean> by lazy {
        isWorkspaceInteractionDisabledForLessonPage.map { !it }
    }

    /**
     * With no lab lesson open this is true whatever the lesson-page disablers say; with one open
     * it follows them.
     */
    val isWorkspaceInteractionEnabled: Flow<Boolean> by lazy {
        isWorkspaceInteractionDisabledForLessonPage.map { !it }
            .or(lesson.openLabLessonId.map { it == null })
    }

    /**
     * Insertion needs both enabled interaction and the lesson's advanced editing flag.
     */
    val isContentInsertionEnabled: Flow<Boolean> by lazy {
        isWorkspaceInteractionEnabled.and(lesson.isAdvancedEditingEnabled)
    }

    /**
     * Like isContentInsertionEnabled, but based on the lesson-page availability only, without the
     * no-lab-lesson case.
     */
    val isInteractiveContentInsertionEnabled: Flow<Boolean> by lazy {
        isWorkspaceInteractionAvailableForLessonPage.and(lesson.isAdvancedEditingEnabled)
    }

    val isDocumentStructureEditingEnabled: Flow<Boolean> by lazy { lesson.isAdvancedEditingEnabled }

    /**
     * The scan latches: once the selection tool has been chosen the flow stays true, so PAN,
     * SELECTION, PAN yields false, false, true, true.
     */
    val isSelectionActivated: Flow<Boolean> by lazy {
        toolSelections
            .map { it.toolType == ToolType.SELECTION_TOOL }
            .scan(false) { previous, newValue ->
                previous || newValue
            }
    }

    /**
     * Recomputed whenever the lab lesson, open page or lesson snapshot changes;
     * workspaceDocumentActions treats the first id of each list as the open page.
     */
    private val prioritizedPageIds: Flow<List<UUID>> by lazy {
        combine(
            lesson.openLabLessonId,
            lessonNavigator.openPageId,
            unsourcedLesson.snapshots,
            ::prioritizedPageIds
        )
    }

    /**
     * Under WhileSubscribed sharing this block runs when the first subscriber arrives and is
     * cancelled when the last one leaves, so page editing starts and ends with it.
     */
    val workspaceDocumentActions: SharedFlow<(WorkspaceDocument) -> Unit> = channelFlow {
        onDocumentActionsSubscribe()
        var helpers = emptyMap<UUID, WorkspaceDocumentActionsForPageHelper>()
        var openHelper: WorkspaceDocumentActionsForPageHelper? = null
        try {
            prioritizedPageIds.collect { pageIds ->
                val previousHelpers = helpers
                // Helpers are reused by page id: with previous helpers for A and B and new ids [B,
                // C], B is kept, C is created and started, and A is finished and removed.
                helpers = pageIds.associateWith { pageId ->
                    previousHelpers[pageId]
                        ?: WorkspaceDocumentActionsForPageHelper(pageId, this).also { it.start() }
                }
                previousHelpers.filterKeys { it !in helpers }.values.forEach { it.finishAndRemove() }
                val nextOpenHelper = pageIds.firstOrNull()?.let { helpers[it] }
                // Compared by identity so setOpen is sent only when the first page really changes,
                // not on every list emission.
                if (nextOpenHelper !== openHelper) {
                    openHelper?.setNotOpen()
                    nextOpenHelper?.setOpen()
                    openHelper = nextOpenHelper
                }
            }
        } finally {
            // Cleanup suspends while sending and joining, so it runs NonCancellable to finish even
            // though the collection was cancelled.
            withContext(NonCancellable) {
                helpers.values.forEach { it.finishFinally() }
                onDocumentActionsFinally()
            }
        }
    }.buffer(Channel.UNLIMITED).shareIn(
        scope,
        SharingStarted.WhileSubscribed()
    )

    /**
     * Replaced for each page by startPageEditing; the old channel is closed first so its edit
     * session ends.
     */
    internal var pageContentChannel = Channel<PageContentEvent>(Channel.UNLIMITED)

    val whiteboardListener: WorkspaceDocumentListener = object : WorkspaceDocumentListener {
        override fun onAnnotationChanged(event: AnnotationChangeEvent) {
            publishAnnotationChangeEvent(event)
        }

        override fun onPageScreenShadeChanged(event: PageScreenShadeChangeEvent) {
            publishScreenShadeChangeEvent(event)
        }
    }

    /**
     * Viewport events after clamping to the canvas; open helpers cache them through
     * cachePanZoomViewport.
     */
    internal val panZoomViewports = mutablePublishFlow<PanZoomEvent>()
    /**
     * Every viewport exactly as reported, echoes included, before clamping.
     */
    private val _rawViewports = mutableReplayFlow<SimpleRect>()
    val rawViewports: Flow<SimpleRect> = _rawViewports

    private val _rawCanvasTransforms = mutableReplayFlow<CanvasTransformEvent>()
    /**
     * Each transform event is folded into one running Reset by CanvasTransformCombiner, starting
     * from scale 1 at the origin.
     */
    val canvasTransforms: Flow<CanvasTransformEvent.Reset> = _rawCanvasTransforms.scan(
        CanvasTransformEvent.Reset(1.0, SimplePoint(0.0, 0.0), NoOpCanvasTransformAction),
        CanvasTransformCombiner::combine
    )

    private val _clearSelectedAnnotations = mutablePublishFlow<Unit>()
    val clearSelectedAnnotations: Flow<Unit> = _clearSelectedAnnotations

    private val _unsupportedClicks = mutablePublishFlow<Unit>()
    val unsupportedClicks: Flow<Unit> = _unsupportedClicks

    private val _dropdownAdornerClicks = mutablePublishFlow<AdornerAction.MoreOptions>()
    val dropdownAdornerClicks: Flow<AdornerAction.MoreOptions> = _dropdownAdornerClicks

    private val _marqueeSelectionFinished = mutablePublishFlow<Unit>()
    val marqueeSelectionFinished: Flow<Unit> = _marqueeSelectionFinished

    /**
     * Fetchers by image id, registered by emitStyle for backgrounds and by cacheAnnotationDetails
     * for annotation images; getProvidedImage runs them.
     */
    internal val providedFastImageByImageId = mutableMapOf<UUID, suspend () -> ProvidedImage?>()

    /**
     * Together with _processingRequests this is a handshake: a helper emits its token as a request
     * and waits until onProcessed returns the same object here.
     */
    internal val processingResponses = mutablePublishFlow<Any>()

    private val _processingRequests = mutablePublishFlow<Any>()

    val processingRequests: Flow<Any> = _processingRequests

    // Widget ID to Widget Info
    private val widgetInfoByWidgetId = mutableMapOf<UUID, WidgetInfo>()
    /**
     * Filled from parsed activity JSON of lab widgets; read when deciding whether a page holds a
     * long-running activity.
     */
    private val labActivityTypesByWidgetId = mutableMapOf<UUID, LabActivityType>()

    // Locked annotations should be excluded from erasing - list of annotation IDs
    private val lockedAnnotations = mutableListOf<UUID>()

    /**
     * One flow of edit flows per page, created on first use by getOrPutDefault and fed by
     * editPageContentDirectly.
     */
    internal val directPageContentEvents =
        mutableMapOf<UUID, MutableSharedFlow<Flow<SourceMarked<PageContentEvent>>>>()

    private fun onDocumentActionsSubscribe() {
        startOpenPageEditing()
    }

    internal suspend fun onDocumentActionsFinally() {
        finishOpenPageEditing()
    }

    /**
     * Each time the open page changes, a new edit session is started for it on the lesson.
     */
    private fun startOpenPageEditing() {
        pageContentPublishingJob = lessonNavigator.openPageId.launchAndLogErrorIn(scope) { pageId ->
            startPageEditing(pageId, lesson.getInteractivePage(pageId))
        }
    }

    /**
     * Closing the old channel completes the previous page's consumeAsFlow, which ends that edit;
     * the id is set before the new channel exists, and both happen before any later trySend.
     */
    private fun startPageEditing(pageId: UUID, page: SourceMarkedInteractivePage) {
        pageContentChannel.close()
        pageContentPublishingPageId = pageId
        pageContentChannel = Channel(Channel.UNLIMITED)
        val channel = pageContentChannel
        // Events from the document are marked with the source tag cwb, and resources resolve as
        // CwbAssetLessonResource.
        scope.launchAndLogError {
            page.editPageContent(
                LoadingContentSource(
                    pageContentEvents = channel.consumeAsFlow()
                        .map { SourceMarked("cwb", it) },
                    loader = ::CwbAssetLessonResource
                )
            )
        }
    }

    /**
     * The job is cancelled first so no new session can open after the channel is closed; clearing
     * the id sends later changes as one-off edits.
     */
    private suspend fun finishOpenPageEditing() {
        pageContentPublishingJob?.cancelAndJoin()
        pageContentChannel.close()
        pageContentPublishingPageId = null
    }

    private fun publishAnnotationChangeEvent(changeEvent: AnnotationChangeEvent) {
        // Changes flagged as echoes, and those on DUMMY_PAGE_ID, are not sent back to the lesson.
        if (!changeEvent.isEcho && changeEvent.pageId != DUMMY_PAGE_ID) {
            val changeType = when (changeEvent.changeType) {
                AnnotationChangeType.ANNOTATION_ADDED_CHANGE -> AnnotationEventType.ADD
                AnnotationChangeType.ANNOTATION_MODIFIED_CHANGE -> AnnotationEventType.UPDATE
                AnnotationChangeType.ANNOTATION_REMOVED_CHANGE -> AnnotationEventType.REMOVE
            }

            // A change without a record, such as a removal, carries a null annotation; widget info
            // is attached when a helper has cached it.
            val annotation =
                changeEvent.record?.let { record ->
                    PageAnnotation(
                        record,
                        widgetInfoByWidgetId[record.widgetId]
                    )
                }
            val annotationEvent = PageContentEvent.getAnnotationEvent(
                AnnotationEventInfo(
                    type = changeType,
                    annotationId = changeEvent.annotationId,
                    originatorId = changeEvent.originatorId,
                    annotation = annotation,
                )
            )
            publishPageContentEvent(
                pageId = changeEvent.pageId,
                pageContentEvent = annotationEvent
            )
        }
    }

    private fun publishScreenShadeChangeEvent(changeEvent: PageScreenShadeChangeEvent) {
        if (!changeEvent.isEcho && changeEvent.pageId != DUMMY_PAGE_ID) {
            val screenShadeEvent = PageContentEvent.getScreenShadeEvent(changeEvent.screenShade)
            publishPageContentEvent(
                pageId = changeEvent.pageId,
                pageContentEvent = screenShadeEvent
            )
        }
    }

    /**
     * Changes for the page being edited are queued on its channel; changes for any other page
     * start a single-event edit of that page.
     */
    private fun publishPageContentEvent(pageId: UUID, pageContentEvent: PageContentEvent) {
        if (pageId == pageContentPublishingPageId) {
            pageContentChannel.trySend(pageContentEvent)
        } else {
            scope.launchAndLogError {
                val interactivePage = lesson.getInteractivePage(pageId)
                val source = LoadingContentSource(
                    pageContentEvents = flowOf(SourceMarked("cwb", pageContentEvent)),
                    loader = ::CwbAssetLessonResource
                )
                interactivePage.editPageContent(source)
            }
        }
    }

    /**
     * The raw viewport is published before the echo check, so rawViewports sees every event.
     */
    fun onViewportEvent(event: PanZoomEvent) {
        _rawViewports.tryEmit(event.viewportRect)
        if (event.isEcho) {
            return
        }
        // Nothing is clamped until a workspace page is set and its canvas bounds have arrived.
        val canvasRect = canvasRectByPageId[workspacePageId ?: return] ?: return
        val workspacePageId = workspacePageId ?: return

        // Calculate adjustment to push viewport back into canvas
        val viewportRect = event.viewportRect
        // Example: canvas 0..100 and viewport -10..50 gives leftAdj 10 + 0 = 10, so the viewport
        // moves to 0..60; a viewport -10..110 gives 10 - 10 = 0 and the clamps below cut it to
        // 0..100.
        val topAdj = (canvasRect.top - viewportRect.top).coerceAtLeast(0.0) +
                (canvasRect.bottom - viewportRect.bottom).coerceAtMost(0.0)
        val leftAdj = (canvasRect.left - viewportRect.left).coerceAtLeast(0.0) +
                (canvasRect.right - viewportRect.right).coerceAtMost(0.0)
        val horiAdj = leftAdj
        val vertAdj = topAdj
        val newViewportRect = viewportRect.copy(
            left = (viewportRect.left + horiAdj).coerceAtLeast(canvasRect.left),
            top = (viewportRect.top + vertAdj).coerceAtLeast(canvasRect.top),
            right = (viewportRect.right + horiAdj).coerceAtMost(canvasRect.right),
            bottom = (viewportRect.bottom + vertAdj).coerceAtMost(canvasRect.bottom),
        )

        // Only the clamped event is emitted here; the viewport is stored on the page only once the
        // gesture ends.
        panZoomViewports.tryEmit(event.copy(viewportRect = newViewportRect))
        val eventType = event.type
        if (eventType == PanZoomEventType.END) {
            scope.launchAndLogError {
                unsourcedLesson.getInteractivePage(workspacePageId)
                    .setViewport(newViewportRect.toViewport())
            }
        }
    }

    fun onCanvasTransformEvent(event: CanvasTransformEvent) {
        _rawCanvasTransforms.tryEmit(event)
    }

    /**
     * Builds a new SimpleRect with the same four edges.
     */
    private fun SimpleRect.toViewport() = SimpleRect(left, top, right, bottom)

    /**
     * Checked in order: an object-launched link, then an object-launched sound, then a widget,
     * then an unsupported action; a link with another launch method falls through to the later
     * checks.
     */
    fun onAnnotationClick(event: AnnotationClickEvent) {
        with(event.actionSet) {
            if (linkAction != null && linkAction.launchMethod == LaunchMethod.OBJECT) {
                linkInteractor.open(
                    link = linkAction.linkUri,
                    isPageLink = linkAction.isPageLink()
                )
            } else if (soundAction != null && soundAction.launchMethod == LaunchMethod.OBJECT) {
                playSound(soundAction.soundId)
            } else if (widgetAction != null) {
                openWidget(widgetAction.widgetId)
            } else if (unsupportedAction != null) {
                _unsupportedClicks.tryEmit(Unit)
            }
        }
    }

    /**
     * Link and sound adorners act at once; More Options is only published for the UI to show a
     * dropdown.
     */
    fun onAdornerClick(event: AdornerClickEvent) =
        when (val action = event.selectedAction) {
            is AdornerAction.Link -> {
                linkInteractor.open(
                    link = action.linkUri,
                    isPageLink = action.isPageLink
                )
            }
            is AdornerAction.Sound -> {
                playSound(action.soundId)
            }
            is AdornerAction.MoreOptions -> {
                _dropdownAdornerClicks.tryEmit(action)
            }
        }

    fun clearAllSelectedAnnotations() {
        _clearSelectedAnnotations.tryEmit(Unit)
    }

    /**
     * The first call for a page creates its publish flow; later calls return the same one.
     */
    internal fun MutableMap<UUID, MutableSharedFlow<Flow<SourceMarked<PageContentEvent>>>>.getOrPutDefault(
        key: UUID
    ) =
        getOrPut(key) { mutablePublishFlow() }

    private fun playSound(soundId: UUID) {
        // The sound's resource is resolved through the lesson on demand.
        soundPlayer.playSound(soundId) { lesson.resolveResourceId(soundId) }
    }

    fun stopSound() = soundPlayer.stopSound()

    /**
     * Does nothing while no page is open; a widget whose info no helper has cached opens with
     * WidgetType.UNKNOWN.
     */
    fun openWidget(widgetId: UUID) {
        lessonNavigator.openPageIdValue?.let { pageId ->
            val interactivePage = lesson.getInteractivePage(pageId)
            val widgetInfo = widgetInfoByWidgetId[widgetId]
            interactivePage.openInteractiveWidget(
                widgetId,
                widgetInfo?.type ?: WidgetType.UNKNOWN
            )
        }
    }

    fun onTouch(event: TouchEvent) {
        onTouchForSelection(event)
    }

    /**
     * Ends a marquee selection: with the selection tool active, an event whose finger changes are
     * all UP emits marqueeSelectionFinished and switches back to pan-zoom with the same pointer
     * fields; events with no finger change are ignored.
     */
    private fun onTouchForSelection(event: TouchEvent) {
        val currentToolSelection = toolSelections.replayCache[0]
        if (currentToolSelection.toolType != ToolType.SELECTION_TOOL) return
        val fingerPointers =
            event.pointerChanges.filter { it.pointerType == PointerType.FINGER_POINTER }
        if (!fingerPointers.any()) return
        if (fingerPointers.any { it.action != PointerAction.UP_POINTER_ACTION }) return
        _marqueeSelectionFinished.tryEmit(Unit)
        toolSelections.tryEmit(currentToolSelection.copy(toolType = ToolType.PAN_ZOOM_TOOL))
    }

    fun selectTool(toolSelection: ToolSelection) {
        toolSelections.tryEmit(toolSelection)
    }

    /**
     * Fails with IllegalArgumentException when no fetcher is registered for the id or the fetcher
     * returns null.
     */
    suspend fun resolveResource(resourceId: UUID): LessonResource = getProvidedImage(resourceId).resource

    /**
     * check throws IllegalStateException when the image is of another type.
     */
    suspend fun getLabPreview(resourceId: UUID): LessonResource =
        getProvidedImage(resourceId).run {
            check(type == ProvidedImageType.LAB_PREVIEW) {
                "Expected lab preview for $resourceId, not $type"
            }
            resource
        }

    private suspend fun getProvidedImage(resourceId: UUID): ProvidedImage {
        return providedFastImageByImageId[resourceId]?.invoke()
            ?: throw IllegalArgumentException("Unrecognized image id")
    }

    /**
     * Sends the request object back; a helper matches its own token by identity.
     */
    fun onProcessed(request: Any) {
        processingResponses.tryEmit(request)
    }

    /**
     * The locked set is kept up to date by cacheAnnotationDetails and by removals in
     * emitAnnotation.
     */
    fun isUnlockedAnnotation(annotationId: UUID): Boolean {
        return annotationId !in lockedAnnotations
    }

    /**
     * The edit flow is published on the page's flow from directPageContentEvents.
     */
    fun editPageContentDirectly(pageId: UUID, events: Flow<SourceMarked<PageContentEvent>>) {
        directPageContentEvents.getOrPutDefault(pageId).tryEmit(events)
    }

    /**
     * A content source whose resource lookups go through the given loader.
     */
    internal inner class LoadingContentSource(
        override val pageContentEvents: Flow<SourceMarked<PageContentEvent>>,
        private val loader: suspend (UUID) -> LessonResource
    ) : SourceMarkedPageContentSource {
        override suspend fun resolveResourceId(resourceId: UUID): LessonResource = loader(resourceId)
    }

    /**
     * Holds one page's state in the workspace document and turns its content events into document
     * actions sent to producer.
     */
    internal inner class WorkspaceDocumentActionsForPageHelper(
        val pageId: UUID,
        val producer: ProducerScope<in (WorkspaceDocument) -> Unit>
    ) {
        var isOpen: Boolean = false

        /**
         * Kept even while the page is not open, so setOpen can restore it.
         */
        var lastViewport: SimpleRect? = null
        private var lastCanvas: PageCanvas? = null
        /**
         * A new random id for each helper.
         */
        var styleId: UUID = UUID.randomUUID()
        val singleLabPreviewRefs = MutableStateFlow(SingleLabPreviewRef(null, null))
        /**
         * True until the first snapshot has made a round trip through processingRequests.
         */
        val isLoading = MutableStateFlow(true)
        private var isFinished = false
        private var isFinishedWithSnapshot = false
        private var isPanZoomStarted = false
        val page = lesson.getInteractivePage(pageId)
        val pageTitle = mutableReplayFlow<String?>()
        private val pageScope = scope.createChildScope()
        /**
         * A unique object used only by identity in the processing handshake.
         */
        val processingToken = Any()
        private var annotationIds: MutableSet<UUID> = mutableSetOf()
        /** Lab annotation ID -> widget ID */
        private var labAnnotationIds: MutableMap<UUID, UUID> = mutableMapOf()
        private var lastLabWidgetId: UUID? = null
        private var lastLabWidgetImageId: UUID? = null

        /** Call start for this helper to publish to [producer] */
        fun start(): Job {
            // The page is added before anything of it is sent; the channel is unlimited, so this
            // never waits.
            producer.trySend(StartAddPageAction(this))
            // Work runs in pageScope, so finish cancels only this page's collectors.
            return pageScope.launchAndLogError {
                launch { panZoomViewports.collect { cachePanZoomViewport(it) } }
                page.pageContentEvents.collect {
                    // Each page event is passed with the undo-redo flag false.
                    PageContentEventCollector(this@WorkspaceDocumentActionsForPageHelper)(it.value to false)
                }
            }
        }

        /**
         * The preview ref is refreshed on every snapshot, but the loading handshake runs only
         * once; the token is emitted inside onSubscription, so a quick response cannot arrive
         * before first starts listening.
         */
        fun finishEmittingSnapshot() {
            emitSingleLabPreviewRef()
            if (isFinishedWithSnapshot) return
            isFinishedWithSnapshot = true
            pageScope.launchAndLogError {
                processingResponses.onSubscription { _processingRequests.tryEmit(processingToken) }
                    .first { it === processingToken }
                isLoading.value = false
            }
        }

        /**
         * Emits a [SingleLabPreviewRef] for the page's lab widget when the page holds a single
         * lab annotation or a long-running lab activity, and an empty one otherwise.
         */
        private fun emitSingleLabPreviewRef() {
            // Example: a page whose only annotation is a lab widget, or one with a single lab
            // annotation of type HANDOUT, shows the last lab widget image as the whole-page
            // preview.
            val isWholePageLabPreview = isSingleLabAnnotation() || containsLongRunningActivity()
            singleLabPreviewRefs.tryEmit(
                if (isWholePageLabPreview) {
                    SingleLabPreviewRef(lastLabWidgetImageId, lastLabWidgetId)
                }
                else SingleLabPreviewRef()
            )
        }

        /**
         * Needs exactly one lab annotation and a cached activity type for the last lab widget that
         * is one of these three.
         */
        private fun containsLongRunningActivity(): Boolean = labAnnotationIds.size == 1 &&
                labActivityTypesByWidgetId[lastLabWidgetId] in setOf(
            LabActivityType.HANDOUT,
            LabActivityType.WORKSPACE,
            LabActivityType.WHOLE_CLASS
        )

        /**
         * Both sets must hold exactly one id; the lab id is also in annotationIds, so the page has
         * one annotation and it is a lab.
         */
        private fun isSingleLabAnnotation() =
            annotationIds.size == 1 && labAnnotationIds.size == 1

        /**
         * Like every emit here, this is skipped once finish has run, so nothing is sent after
         * cancellation.
         */
        suspend fun emitScreenShade(screenShade: SimpleRect?) {
            if (isFinished) return
            producer.send(ScreenShadeUpdate(this, screenShade)::invoke)
        }

        suspend fun emitStyle(style: PageStyle) {
            if (isFinished) return
            // The background fetcher is registered before the style action is sent, so the
            // document can resolve that image.
            style.record.backgroundImageId?.let { imageId ->
                providedFastImageByImageId[imageId] = EmitStyleFetchImage(this@WorkspaceViewModel, imageId)
            }
            producer.send(EmitStyleAction(this, style, this@WorkspaceViewModel))
        }

        fun updateTitle(title: String?) {
            if (isFinished) return
            pageTitle.tryEmit(title)
        }

        /**
         * The size update is always sent; the bounds only while open, and setOpen replays
         * lastCanvas later.
         */
        suspend fun emitCanvas(canvas: PageCanvas) {
            if (isFinished) return
            lastCanvas = canvas
            val bounds = canvas.bounds
            canvasRectByPageId[pageId] = bounds
            producer.send(CanvasSizeUpdate(this, bounds)::invoke)
            if (!isOpen) return
            producer.send(CanvasBoundsUpdate(this, canvas)::invoke)
        }

        /**
         * Cached while closed and sent only while open.
         */
        suspend fun emitViewport(event: SimpleRect) {
            if (isFinished) return
            lastViewport = event
            if (isOpen) {
                producer.send(EmitViewportAction(this))
            }
        }

        /**
         * Caches only on the open page and only from a START onward, so moves before a gesture
         * begins are ignored; setOpen clears the flag.
         */
        fun cachePanZoomViewport(event: PanZoomEvent) {
            if (isOpen && (event.type == PanZoomEventType.START || isPanZoomStarted)) {
                isPanZoomStarted = true
                lastViewport = event.viewportRect
            }
        }

        /**
         * Widget addons are skipped; an event with an annotation refreshes the caches, and a
         * removal without one drops its id from every set.
         */
        suspend fun emitAnnotation(event: PageContentEvent, undoRedo: Boolean) {
            val annotationEventInfo = event.annotationEventInfo
            if (isFinished) return
            if (annotationEventInfo.annotation?.isWidgetAddon() == true) return

            if (annotationEventInfo.annotation != null) {
                cacheAnnotationDetails(annotationEventInfo.annotation)
            } else if (annotationEventInfo.type == AnnotationEventType.REMOVE) {
                annotationIds.remove(annotationEventInfo.annotationId)
                labAnnotationIds.remove(annotationEventInfo.annotationId)
                lockedAnnotations.remove(annotationEventInfo.annotationId)
            }
            emitSingleLabPreviewRef()
            producer.send(AnnotationDocumentEmitter(annotationEventInfo, this, undoRedo)::invoke)
        }

        /**
         * The page is reset first, then title, style, canvas, cached viewport, shade and
         * annotations are sent in that order, and the id sets are rebuilt from the snapshot alone.
         */
        suspend fun emitSnapshot(event: PageContentEvent) {
            if (isFinished) return
            producer.send(SnapshotPageReset(this)::invoke)
            val snapshot = event.snapshot
            pageTitle.tryEmit(snapshot.title)
            emitStyle(snapshot.style)
            emitCanvas(snapshot.canvas)
            lastViewport?.let { emitViewport(it) }
            emitScreenShade(snapshot.screenShade)
            annotationIds.clear()
            labAnnotationIds.clear()
            for (annotation in snapshot.foreground) {
                if (annotation.isWidgetAddon()) continue
                cacheAnnotationDetails(annotation)
                producer.send(SnapshotAnnotationAdder(this, annotation)::invoke)
            }
            finishEmittingSnapshot()
        }

        /**
         * The lock is cleared and set again, so an update that unlocks an annotation drops it from
         * lockedAnnotations.
         */
        private fun cacheAnnotationDetails(annotation: PageAnnotation) {
            annotationIds.add(annotation.id)
            lockedAnnotations.remove(annotation.id)
            if (annotation.isDeleteLocked()) {
                lockedAnnotations.add(annotation.id)
            }
            for (imageId in annotation.imageIds) {
                providedFastImageByImageId[imageId] = AnnotationImageFetcher(this, this@WorkspaceViewModel, imageId, annotation)::invoke
            }
            // Any widget annotation with an image sets the last widget and image ids, not only lab
            // widgets.
            annotation.widget?.let { widgetInfo ->
                widgetInfo.labWidget?.let {
                    labAnnotationIds[annotation.id] = widgetInfo.widgetId
                    activityJsonParser.parse(it.activityJson)?.labActivityType?.also { labActivityType ->
                        labActivityTypesByWidgetId[widgetInfo.widgetId] = labActivityType
                    }
                }
                annotation.imageIds.firstOrNull()?.let {
                    lastLabWidgetImageId = it
                    lastLabWidgetId = widgetInfo.widgetId
                }
                widgetInfoByWidgetId[widgetInfo.widgetId] = widgetInfo
            }
        }

        /**
         * Used when the page leaves the list: stops its work and sends a remove action.
         */
        suspend fun finishAndRemove() {
            finish()
            removePage()
        }

        /**
         * Used when the whole flow ends: stops the work without sending a remove action.
         */
        suspend fun finishFinally() {
            finish()
        }

        /**
         * isFinished is set before cancelling, so emits that run during cancellation return early.
         */
        private suspend fun finish() {
            isFinished = true
            pageScope.coroutineContext[Job]!!.cancelAndJoin()
        }

        private suspend fun removePage() {
            producer.send(RemovePageAction(this))
        }

        /**
         * The open action goes first, then the cached canvas and viewport are replayed, and only
         * then is the helper published as the open one.
         */
        suspend fun setOpen() {
            if (isFinished) return
            producer.send(SetOpenAction(this))
            lastCanvas?.let { canvas -> producer.send(SetOpenCanvasAction(this, canvas)) }
            lastViewport?.let { viewport -> producer.send(SetOpenViewportAction(viewport)) }
            openPageHelpers.tryEmit(this)
            isOpen = true
            isPanZoomStarted = false
        }

        fun setNotOpen() {
            isOpen = false
        }

        /**
         * The document gets the grid, the bounds with extra space added, and a flag that is true
         * when no more space is available.
         */
        internal fun setBoundsFromPageCanvas(document: WorkspaceDocument, pageCanvas: PageCanvas) {
            document.setCanvasBounds(
                pageCanvas.gridSpec,
                pageCanvas.withMoreSpace().bounds,
                !pageCanvas.isMoreSpaceAvailable()
            )
        }
    }
}
