/*
 * Connects HTML widgets on workspace pages to the workspace. Widget add, update and remove events
 * are applied straight to page content. Their matching workspace events are either sent at once or
 * held per batch, where they are merged, until the batch ends. Per-widget hit paths and coordinate
 * transformers live in plain mutable maps, and each change to them fires
 * accumulatedHitPathChangeSignal, so accumulatedHitPath rebuilds the merged paths in view
 * coordinates from the current canvas reset. scrollAndZoom combines that canvas transform with the
 * open page's bounds and viewport to work out the scroll and zoom sent to the HTML side.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.widgetId
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.workspace.interactor.CDC_SOURCE
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.div
import com.norletor.iqplayer.util.math.minus
import com.norletor.iqplayer.util.math.plus
import com.norletor.iqplayer.util.math.times
import com.norletor.iqplayer.util.math.topLeft
import com.norletor.iqplayer.util.math.unaryMinus
import com.norletor.iqplayer.workspace.interactor.AddAnnotationWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.AnnotationIdWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.AnnotationWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.HtmlWidgetsAnalyticsEvent
import com.norletor.iqplayer.workspace.interactor.RemoveAnnotationWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.UpdateAnnotationWorkspaceEvent
import com.norletor.iqplayer.workspace.interactor.WorkspaceContentInteractor
import com.norletor.iqplayer.workspace.interactor.updateContent
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.launch

/**
 * Every map below is a plain mutable map that is changed in place by sendWidgetEvent and
 * updateWidgetHitPaths, and read later when the flows recompute.
 */
class HtmlWidgetsViewModel internal constructor(
    internal val directWorkspaceShortcut: DirectWorkspaceShortcut,
    private val workspaceContentInteractor: WorkspaceContentInteractor,
    internal val htmlTransformerFactory: HtmlTransformerFactory = HtmlTransformerFactoryImpl(),
) {
    /**
     * Written by updateWidgetHitPaths and removed on annotation removal;
     * calculateFullHitPathInViewCoordinates reads it, but a widget's paths are used only while the
     * widget also has a transformer.
     */
    val hitPathsByWidgetId = mutableMapOf<UUID, List<HtmlHitPath>>()
    /**
     * Replaced with a fresh transformer from htmlTransformerFactory on every add or update of an
     * annotation that carries a widgetId.
     */
    val transformByWidgetId = mutableMapOf<UUID, HtmlTransformer>()
    /**
     * Read by updateWidgetHitPaths to choose pen-only hit paths; a widget with no entry is treated
     * as an ordinary widget.
     */
    val typeByWidgetId = mutableMapOf<UUID, String>()
    /**
     * Looked up and emptied on removal; only annotations found here have their widget's hit paths
     * and transformer dropped.
     */
    val widgetIdByAnnotationId = mutableMapOf<UUID, UUID>()
    /**
     * Stays null until a page is opened; scrollAndZoom skips null values.
     */
    val openPageId = MutableStateFlow<UUID?>(null)
    /**
     * Per-page flows are created lazily with a null value by getOrPutDefault, so a writer and a
     * collector of the same page share one flow whichever comes first.
     */
    val boundsByPageId = mutableMapOf<UUID, MutableStateFlow<SimpleRect?>>()
    val viewportByPageId = mutableMapOf<UUID, MutableStateFlow<SimpleRect?>>()
    val gridSpecByPageId = mutableMapOf<UUID, MutableStateFlow<SimpleRect?>>()
    /**
     * Maps a batch id to the pending workspace event for each annotation id; keying by annotation
     * id lets a later event in the batch replace or cancel an earlier one.
     */
    val eventsByBatchId = mutableMapOf<Int, MutableMap<UUID, AnnotationIdWorkspaceEvent>>()

    /**
     * Cold flow: each collection builds a new HostEventsCollector with a fresh empty set, this
     * flow's collector and the view model, and feeds it every workspace event.
     */
    val hostEvents: Flow<WidgetEvent> = flow {
        workspaceContentInteractor.workspaceEvents.collect(HostEventsCollector<Unit>(mutableSetOf(), this, this@HtmlWidgetsViewModel))
    }

    /**
     * With one extra buffer slot, tryEmit from non-suspending code succeeds while a collector is
     * busy; a signal that is dropped when the slot is full loses nothing, because the pending one
     * still makes the paths be rebuilt from the current maps.
     */
    internal val accumulatedHitPathChangeSignal = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    @OptIn(ExperimentalCoroutinesApi::class)
    val accumulatedHitPath: Flow<HtmlHitPath> = channelFlow {
        // Collectors get an empty path at once, before any widget has reported its paths.
        send(HtmlHitPath(emptyList(), emptyList()))

        // coroutineScope keeps the channelFlow open until both the launched branch and the collect
        // below finish.
        coroutineScope {
            launch {
                // combine waits until each of the three sources has emitted once, so this branch
                // does nothing before the first change signal. After that it sends again whenever
                // the transform, the selection state or the signal changes.
                combine(
                    directWorkspaceShortcut.canvasTransform,
                    accumulatedHitPathChangeSignal,
                    directWorkspaceShortcut.isSelectionActivated,
                ) { canvasTransform, _, isSelectionActivated ->
                    if (canvasTransform is CanvasTransformEvent.Reset) {
                        // Only a Reset transform carries the absolute zoom and offset that the
                        // view-coordinate math needs.
                        sendHitPath(isSelectionActivated, canvasTransform)
                    }
                }.collect()
            }

            // Holds the highest signal index that has passed so far; withIndex numbers signals 0,
            // 1, 2… in order.
            var hitPathToRequestIndex = -1
            val hitPathToRequest = accumulatedHitPathChangeSignal
                .withIndex()
                .filter {
                    val shouldSend = it.index > hitPathToRequestIndex

                    if (shouldSend) {
                        hitPathToRequestIndex = it.index
                    }

                    shouldSend
                }
                .map { Unit }

            // Each signal takes one snapshot of the transform and the selection state. If that
            // first combined value is not a Reset, take(1) still ends the wait and nothing is sent
            // for this signal.
            hitPathToRequest.collect {
                combine(
                    directWorkspaceShortcut.canvasTransform,
                    directWorkspaceShortcut.isSelectionActivated,
                ) { canvasTransform, isSelectionActivated ->
                    if (canvasTransform is CanvasTransformEvent.Reset) {
                        sendHitPath(isSelectionActivated, canvasTransform)
                    }
                }.take(1).collect()
            }
        }
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    val scrollAndZoom: Flow<HtmlScrollAndZoom?>
        get() = flow {
            // Holds the index of the last opened page that forced a reset. It lives per collection
            // because the getter builds a new flow each time it is read.
            var lastPageId = -1
            // combine emits only after the transform, the open page's bounds and its indexed
            // viewport have each produced a value. flatMapLatest switches to the new page's flows
            // when openPageId changes. The index counts non-null openings, so reopening the same
            // page id still counts as a new page.
            combine(
                directWorkspaceShortcut.canvasTransform,
                openPageId.filterNotNull().flatMapLatest {
                    boundsByPageId.getOrPutDefault(it)
                },
                openPageId.filterNotNull()
                    .withIndex()
                    .flatMapLatest { (pageIdIndex, pageId) ->
                        viewportByPageId.getOrPutDefault(pageId).map { IndexedValue(pageIdIndex, it) }
                    },
            ) { canvasTransform, bounds, (pageIdIndex, viewport) ->
                emit(
                    when {
                        // A non-reset transform, or bounds that are not yet known, gives null
                        // instead of a scroll and zoom.
                        canvasTransform !is CanvasTransformEvent.Reset -> null

                        bounds == null -> null

                        // A newly opened page always starts from a full zoom reset
                        pageIdIndex != lastPageId -> {
                            // Only the first emission after a page opens takes this branch; later
                            // ones fall through to the viewport checks.
                            lastPageId = pageIdIndex
                            calculateScrollAndZoom(
                                canvasTransform = canvasTransform,
                                bounds = bounds,
                                forceReset = true,
                            )
                        }

                        // A missing viewport, or one equal to the page bounds, is treated as the
                        // whole page and forces a reset.
                        viewport == null || bounds == viewport -> calculateScrollAndZoom(
                            canvasTransform = canvasTransform,
                            bounds = bounds,
                            forceReset = true,
                        )

                        else -> calculateScrollAndZoom(
                            canvasTransform = canvasTransform,
                            bounds = viewport,
                            forceReset = false,
                        )
                    }
                )
            }.collect()
        }

    /**
     * getOrPut keeps one shared flow per page id; the null start value is filtered by nothing
     * here, so collectors see null until a writer sets a rect.
     */
    internal fun MutableMap<UUID, MutableStateFlow<SimpleRect?>>.getOrPutDefault(key: UUID): MutableStateFlow<SimpleRect?> {
        return getOrPut(key) {
            MutableStateFlow<SimpleRect?>(null)
        }
    }

    internal fun calculateScrollAndZoom(
        canvasTransform: CanvasTransformEvent.Reset,
        bounds: SimpleRect,
        forceReset: Boolean,
    ): HtmlScrollAndZoom {
        // Zoom handed to the HTML side is rounded to two decimals
        val realScale = (canvasTransform.absoluteZoom * 100.0).roundToInt() / 100.0

        // The offset is rescaled by realScale / absoluteZoom so it matches the rounded zoom.
        // Example: zoom 1.234 gives realScale 1.23. With offset (−100, −50) and a topLeft of (10,
        // 20), the scroll is (100, 50)·1.23/1.234 − (12.3, 24.6) ≈ (99.68, 49.84) − (12.3, 24.6) =
        // (87.38, 25.24).
        return HtmlScrollAndZoom(
            scroll = -canvasTransform.absoluteOffset * realScale / canvasTransform.absoluteZoom -
                bounds.topLeft * realScale,
            zoom = realScale,
            forceReset = forceReset,
            onFinished = canvasTransform.onFinished,
        )
    }

    internal suspend fun ProducerScope<HtmlHitPath>.sendHitPath(
        isSelectionActivated: Boolean,
        canvasTransform: CanvasTransformEvent.Reset,
    ) {
        // While selection is active, both lists are sent empty, so widgets get no hit areas.
        if (isSelectionActivated) {
            send(HtmlHitPath(emptyList(), emptyList()))
            return
        }

        // The keyboard and pen lists are built separately, and each build walks every widget once.
        send(
            HtmlHitPath(
                keyboardSupportCommands = calculateFullHitPathInViewCoordinates(canvasTransform) { it.keyboardSupportCommands },
                penSupportCommands = calculateFullHitPathInViewCoordinates(canvasTransform) { it.penSupportCommands },
            )
        )
    }

    /**
     * Paths of all widgets are flattened in map order, and mutableMapOf keeps insertion order. A
     * point goes from widget space to view space as transformer(p)·zoom + offset. Example:
     * transformed point (5, 10), zoom 2 and offset (100, 0) give (110, 20).
     */
    private fun calculateFullHitPathInViewCoordinates(
        canvasTransform: CanvasTransformEvent.Reset,
        getCommands: (HtmlHitPath) -> List<HtmlHitPathCommand>,
    ): List<HtmlHitPathCommand> {
        return hitPathsByWidgetId.flatMap { (widgetId, hitPaths) ->
            val commandsFlat = hitPaths.flatMap { getCommands(it) }
            val transformer = transformByWidgetId[widgetId]

            fun SimplePoint.toViewCoordinates(
                transformer: HtmlTransformer,
                canvasTransform: CanvasTransformEvent.Reset,
            ) = (transformer.transform(this) * canvasTransform.absoluteZoom) + canvasTransform.absoluteOffset

            when (transformer) {
                // A widget with paths but no transformer adds nothing to the result.
                null -> emptyList()
                else -> commandsFlat.map {
                    when (it) {
                        is HtmlHitPathMoveCommand -> it.copy(dest = it.dest.toViewCoordinates(transformer, canvasTransform))
                        is HtmlHitPathLineCommand -> it.copy(dest = it.dest.toViewCoordinates(transformer, canvasTransform))
                        is HtmlHitPathCloseCommand -> it
                        is HtmlHitPathEndCommand -> it
                    }
                }
            }
        }
    }

    /**
     * Add, update and remove always edit the page content at once. Only their workspace events
     * depend on batchId: they are sent now, or merged into the batch map until
     * EndBatchWidgetEvent.
     */
    suspend fun sendWidgetEvent(event: WidgetEvent) {
        when (event) {
            is AddAnnotationsWidgetEvent -> {
                // Transformers are refreshed before the page edit; an annotation without a
                // widgetId leaves the map untouched. Adding fires no hit-path signal, so paths
                // change only on the next updateWidgetHitPaths.
                event.annotations.forEach { annotationInfo ->
                    annotationInfo.annotation.widgetId?.let { widgetId ->
                        transformByWidgetId[widgetId] = htmlTransformerFactory.create(annotationInfo.annotation)
                    }
                }

                val annotationEvents = event.annotations
                    .map {
                        PageContentEvent.getAnnotationEvent(AnnotationEventInfo(
                            AnnotationEventType.ADD,
                            it.annotation.id,
                            null,
                            it.toPageAnnotation(),
                        ))
                    }
                editPageContentDirectly(event.pageId, annotationEvents.asFlow())

                val workspaceEvents = event.annotations.map {
                    AddAnnotationWorkspaceEvent(
                        pageId = event.pageId,
                        annotation = it.toPageAnnotation(),
                    )
                }
                // getOrPut below also creates the batch map when no StartBatchWidgetEvent was seen
                // for this id.
                if (event.batchId != null) {
                    // Inside a batch, re-adding a removed annotation collapses into an update
                    workspaceEvents.forEach {
                        var current: AnnotationWorkspaceEvent = it

                        val entry = eventsByBatchId
                            .getOrPut(event.batchId) { mutableMapOf() }
                        val currentInBatch = entry[current.annotationId]

                        // Example: Remove A and then Add A in one batch leaves a single Update A
                        // to flush.
                        if (currentInBatch is RemoveAnnotationWorkspaceEvent) {
                            current = UpdateAnnotationWorkspaceEvent(
                                pageId = it.pageId,
                                annotation = it.annotation,
                            )
                        }

                        entry[current.annotationId] = current
                    }
                } else {
                    workspaceEvents.forEach {
                        workspaceContentInteractor.updateContent(it)
                    }
                }
            }

            is UpdateAnnotationsWidgetEvent -> {
                event.annotations.forEach { annotationInfo ->
                    annotationInfo.annotation.widgetId?.let { widgetId ->
                        transformByWidgetId[widgetId] = htmlTransformerFactory.create(annotationInfo.annotation)
                    }
                }

                val annotationEvents = event.annotations
                    .map {
                        PageContentEvent.getAnnotationEvent(AnnotationEventInfo(
                            AnnotationEventType.UPDATE,
                            it.annotation.id,
                            null,
                            it.toPageAnnotation(),
                        ))
                    }
                editPageContentDirectly(event.pageId, annotationEvents.asFlow())

                val workspaceEvents = event.annotations.map {
                    UpdateAnnotationWorkspaceEvent(
                        pageId = event.pageId,
                        annotation = it.toPageAnnotation(),
                    )
                }
                if (event.batchId != null) {
                    // Inside a batch, updating a just-added annotation stays an add
                    workspaceEvents.forEach {
                        var current: AnnotationWorkspaceEvent = it

                        val entry = eventsByBatchId
                            .getOrPut(event.batchId) { mutableMapOf() }
                        val currentInBatch = entry[current.annotationId]

                        // Add A followed by Update A stays one Add carrying the newest annotation;
                        // any other pending event for A is replaced by the update.
                        if (currentInBatch is AddAnnotationWorkspaceEvent) {
                            current = AddAnnotationWorkspaceEvent(
                                pageId = it.pageId,
                                annotation = it.annotation,
                            )
                        }

                        entry[current.annotationId] = current
                    }
                } else {
                    workspaceEvents.forEach {
                        workspaceContentInteractor.updateContent(it)
                    }
                }
            }

            is RemoveAnnotationsWidgetEvent -> {
                // Null ids are dropped. If none remain, the method returns before any content edit
                // or workspace event.
                val annotationIds = event.annotationIds.filterNotNull()

                if (annotationIds.isEmpty()) return

                annotationIds.forEach { annotationId ->
                    val widgetId = widgetIdByAnnotationId.remove(annotationId)
                    if (widgetId != null) {
                        hitPathsByWidgetId.remove(widgetId)
                        transformByWidgetId.remove(widgetId)

                        // One signal per removed widget makes accumulatedHitPath rebuild without
                        // that widget's paths.
                        accumulatedHitPathChangeSignal.tryEmit(Unit)
                    }
                }

                val annotationEvents = annotationIds.map {
                    PageContentEvent.getAnnotationEvent(AnnotationEventInfo(
                        AnnotationEventType.REMOVE,
                        it,
                        null,
                        null,
                    ))
                }
                editPageContentDirectly(event.pageId, annotationEvents.asFlow())

                val workspaceEvents = annotationIds.map {
                    RemoveAnnotationWorkspaceEvent(
                        pageId = event.pageId,
                        annotationId = it,
                    )
                }
                if (event.batchId != null) {
                    // Inside a batch, removing a just-added annotation cancels both events
                    workspaceEvents.forEach {
                        val entry = eventsByBatchId
                            .getOrPut(event.batchId) { mutableMapOf() }

                        // Add then Remove of the same annotation in one batch sends nothing for
                        // it. Otherwise the remove is recorded, replacing any pending update.
                        if (entry[it.annotationId] is AddAnnotationWorkspaceEvent) {
                            entry.remove(it.annotationId)
                        } else {
                            entry[it.annotationId] = it
                        }
                    }
                } else {
                    workspaceEvents.forEach {
                        workspaceContentInteractor.updateContent(it)
                    }
                }
            }

            is StartBatchWidgetEvent -> {
                // A repeated start with the same id throws away whatever was pending under it.
                eventsByBatchId[event.batchId] = mutableMapOf()
            }

            is EndBatchWidgetEvent -> {
                // Pending events are flushed in the order their annotation ids were first stored.
                // An id removed and stored again moves to the end. An unknown batch id sends
                // nothing.
                eventsByBatchId[event.batchId]?.values?.forEach {
                    workspaceContentInteractor.updateContent(it)
                }
            }

            else -> Unit
        }
    }

    /**
     * Each SVG string becomes one HtmlHitPath, and the whole list replaces the widget's earlier
     * paths.
     */
    fun updateWidgetHitPaths(widgetId: UUID, svgPaths: List<String>){
        val widgetType = typeByWidgetId[widgetId]
        // Measurement tool widgets are hit-tested for pen input only
        val separateDrawing = widgetType?.startsWith("com.norletor.feature.measurementtools.") == true

        // Any widget whose type does not have that prefix, including one with no recorded type,
        // gets keyboard-only paths.
        val hitPaths = svgPaths.map {
            val command = it.parseSvg()

            HtmlHitPath(
                keyboardSupportCommands = if (separateDrawing) emptyList() else command,
                penSupportCommands = if (separateDrawing) command else emptyList(),
            )
        }

        hitPathsByWidgetId[widgetId] = hitPaths
        // tryEmit does not suspend, so this plain function can trigger the rebuild of
        // accumulatedHitPath.
        accumulatedHitPathChangeSignal.tryEmit(Unit)
    }

    fun reportAnalyticsEvents(events: List<HtmlWidgetsAnalyticsEvent>) {
        workspaceContentInteractor.reportAnalyticsEvents(events)
    }

    fun getCdcSourcePath(type: String, version: String): String? {
        return workspaceContentInteractor.getCdcSourcePath(type, version)
    }

    fun clearAllSelectedAnnotations() {
        directWorkspaceShortcut.clearAllSelectedAnnotations()
    }

    /**
     * Every event is wrapped in SourceMarked with CDC_SOURCE. Flow.map is lazy, so the wrapping
     * happens only when the passed flow is collected.
     */
    private fun editPageContentDirectly(pageId: UUID, events: Flow<PageContentEvent>) {
        directWorkspaceShortcut.editPageContent(pageId, events.map { SourceMarked(CDC_SOURCE, it) })
    }
}
