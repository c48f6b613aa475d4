/*
 * Connects an interactive lesson to the workspace in both directions. workspaceEvents watches the
 * open lab lesson, the open page and lesson snapshots, and keeps a small window of pages loaded.
 * For each loaded page it launches collectors that turn content events and viewports into
 * WorkspaceEvent values, and it cancels those collectors before it unloads the page. updateContent
 * works the other way: it feeds annotation changes through one channel per page into
 * editPageContent, marked with the "cdc" source so that the reading side drops them, and it sets
 * viewports directly on the page. Analytics events and source path lookups are delegated.
 */
package com.norletor.iqplayer.workspace.domain

import kotlinx.coroutines.flow.flowOf
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.LocalInteractiveLesson
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.SimpleSourceMarkedPageContentSource
import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.lesson.domain.pages
import com.norletor.iqplayer.lesson.domain.snapshots
import com.norletor.iqplayer.lesson.domain.unsourced
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * The same literal is repeated inline in the filter in launchPageLoading and in buildBus, so all
 * three must stay equal, or edits written by updateContent come back as workspace events.
 */
internal const val CDC_SOURCE = "cdc"

/**
 * Wraps a single event in a one-element flow, so the call returns only after updateContent has
 * closed any bus it opened and that page edit has finished.
 */
internal suspend fun WorkspaceContentInteractor.updateContent(updateEvent: WorkspaceUpdateEvent) {
    updateContent(flowOf(updateEvent))
}

internal class WorkspaceContentInteractor(
    private val interactiveLesson: LocalInteractiveLesson,
    private val analytics: Analytics
) {
    /**
     * Open page ids, snapshots and viewport writes go through this unsourced view, while content
     * events are read from interactiveLesson because their source marker is needed for filtering.
     */
    private val unsourcedLesson = interactiveLesson.unsourced()

    /**
     * The flow is cold, so each collector gets its own page jobs and loadedPages; cancelling the
     * collection cancels every page job, because they are children of the inner coroutineScope.
     */
    val workspaceEvents: Flow<WorkspaceEvent> = channelFlow {
        // An error from openPageIds ends this input silently; if it ends before any emission,
        // combine never emits, and otherwise the last page id stays in use.
        val focusedPageIds = unsourcedLesson.openPageIds.catch {  }

        // The open lab lesson first, then the open page and its neighbours.
        val contentPageIds = combine(
            interactiveLesson.openLabLessonId,
            focusedPageIds,
            unsourcedLesson.snapshots
        ) { labId, pageId, snapshot ->
            val pages = snapshot.pages

            // The result is -1 when the open page is not in the snapshot, which shifts the offsets
            // below.
            val pageIndex = pages.indexOfFirst { it.pageId == pageId }

            // The order is current, next, previous. With pages [A,B,C,D] and C open, index 2 gives
            // [C,D,B]; with A open, [A,B]; if the page is not found, index -1 gives only [A].
            val ids = listOf(0, 1, -1)
                .mapNotNull { index -> pages.getOrNull(pageIndex + index)?.pageId }

            // A non-null lab id comes first, so it, not the open page, becomes the focused id in
            // onEach.
            listOfNotNull(labId) + ids
        }

        // Both values are touched only inside onEach, which handles emissions one at a time.
        val pageJobs = mutableMapOf<UUID, Job>()
        var loadedPages: List<UUID> = emptyList()

        // Holds the channelFlow body open while the page jobs run, and acts as their parent.
        coroutineScope {
            contentPageIds
                .onEach { newPages ->
                    val focusedPageId = newPages.firstOrNull() ?: return@onEach
                    val focusedPageIdBeforeEvent = loadedPages.firstOrNull()
                    // List subtraction by element. With [L,B,C,A] loaded and [L,C,D,B] new, the
                    // pages created are [D] and the pages removed are [A].
                    val createdPages = newPages - loadedPages
                    val removedPages = loadedPages - newPages
                    removedPages.forEach { pageId ->
                        pageJobs.remove(pageId)?.cancelAndJoin()
                        send(UnloadPageWorkspaceEvent(pageId))
                    }
                    // Load events go out before the focus change and before any page stream
                    // starts, so consumers already know a page when its content arrives.
                    createdPages.forEach { pageId ->
                        send(LoadPageWorkspaceEvent(pageId))
                    }
                    // On the first emission loadedPages is empty, so the comparison is against
                    // null and a change is always sent.
                    if (focusedPageId != focusedPageIdBeforeEvent) {
                        send(ChangePageWorkspaceEvent(focusedPageId))
                    }
                    createdPages.forEach { pageId ->
                        pageJobs[pageId] = this@coroutineScope.launchPageLoading(
                            pageId = pageId,
                            producerScope = this@channelFlow
                        )
                    }
                    // Updated only after every send has completed, so the next diff is taken
                    // against this window.
                    loadedPages = newPages
                }
                .launchWithStackIn(this)
        }
    }

    private fun CoroutineScope.launchPageLoading(
        pageId: UUID,
        producerScope: ProducerScope<WorkspaceEvent>
    ): Job = launchWithStack {
        // The page is fetched inside the job, so onEach is not blocked while the lookup runs.
        val page = interactiveLesson.getInteractivePage(pageId)

        page.pageContentEvents
            // Skip the events written by updateContent.
            .filter { it.source != "cdc" }
            .map { it.value }
            .onEach { event ->
                ensureActive()

                when (event.type) {
                    PageContentEventType.ANNOTATION -> {
                        // ADD and UPDATE need a non-null annotation, while REMOVE uses only the
                        // annotation id.
                        val info = event.annotationEventInfo
                        producerScope.send(
                            when (info.type) {
                                AnnotationEventType.ADD -> AddAnnotationWorkspaceEvent(
                                    pageId,
                                    info.annotation!!
                                )

                                AnnotationEventType.UPDATE -> UpdateAnnotationWorkspaceEvent(
                                    pageId,
                                    info.annotation!!
                                )

                                AnnotationEventType.REMOVE -> RemoveAnnotationWorkspaceEvent(
                                    pageId,
                                    info.annotationId
                                )
                            }
                        )
                    }

                    PageContentEventType.SCREENSHADE -> {
                        producerScope.send(UpdateScreenShadeWorkspaceEvent(pageId, event.screenShade))
                    }

                    PageContentEventType.STYLE -> {
                        producerScope.send(UpdateStyleWorkspaceEvent(pageId, event.style))
                    }

                    // The page is rebuilt from scratch in this order: reset, style, bounds, screen
                    // shade, then one Add event for each foreground annotation.
                    PageContentEventType.SNAPSHOT -> {
                        producerScope.send(ResetPageWorkspaceEvent(pageId))
                        producerScope.send(UpdateStyleWorkspaceEvent(pageId, event.snapshot.style))
                        producerScope.send(
                            UpdatePageBoundsWorkspaceEvent(
                                pageId,
                                event.snapshot.canvas.bounds,
                                event.snapshot.canvas.gridSpec
                            )
                        )
                        producerScope.send(UpdateScreenShadeWorkspaceEvent(pageId, event.snapshot.screenShade))
                        event.snapshot.foreground.forEach { annotation ->
                            producerScope.send(AddAnnotationWorkspaceEvent(pageId, annotation))
                        }
                    }

                    PageContentEventType.CANVAS -> {
                        producerScope.send(
                            UpdatePageBoundsWorkspaceEvent(
                                pageId,
                                event.canvas.bounds,
                                event.canvas.gridSpec
                            )
                        )
                    }

                    else -> {}
                }
            }
            .launchWithStackIn(this)

        // Runs alongside the content collector, so there is no fixed order between viewport and
        // content events for a page; cancelling the page job stops both collectors.
        page.viewports
            .onEach { viewport ->
                ensureActive()

                producerScope.send(UpdateViewportWorkspaceEvent(pageId, viewport.value))
            }
            .launchWithStackIn(this)
    }

    /**
     * Suspends until updateEvents completes and every page edit started here has finished; the
     * buses belong to a single call.
     */
    suspend fun updateContent(updateEvents: Flow<WorkspaceUpdateEvent>) {
        coroutineScope {
            // A bus is created the first time a page receives an annotation event and lasts for
            // this call only.
            val annotationEventBusses = mutableMapOf<UUID, Channel<PageContentEvent>>()

            updateEvents
                .collect { event ->
                    when (event) {
                        is AnnotationIdWorkspaceEvent -> {
                            // Add and Update supply the annotation, while Remove sends null with
                            // only the id.
                            val (eventType, annotation) = when (event) {
                                is AddAnnotationWorkspaceEvent ->
                                    AnnotationEventType.ADD to event.annotation

                                is UpdateAnnotationWorkspaceEvent ->
                                    AnnotationEventType.UPDATE to event.annotation

                                is RemoveAnnotationWorkspaceEvent ->
                                    AnnotationEventType.REMOVE to null
                            }

                            // The capacity is unlimited, so trySend neither suspends nor drops
                            // while the channel is open.
                            annotationEventBusses
                                .getOrPut(event.pageId) {
                                    buildBus(
                                        scope = this@coroutineScope,
                                        pageId = event.pageId
                                    )
                                }
                                .trySend(
                                    PageContentEvent.getAnnotationEvent(
                                        AnnotationEventInfo(
                                            eventType,
                                            event.annotationId,
                                            annotation
                                        )
                                    )
                                )
                        }

                        is UpdateViewportWorkspaceEvent -> {
                            val page = unsourcedLesson.getInteractivePage(event.pageId)
                            // Set directly on the page rather than through a bus.
                            page.viewport = event.viewport
                        }

                        else -> {}
                    }
                }

            // Each flow given to editPageContent completes only when its channel closes; without
            // these calls the coroutineScope would keep waiting on the edit jobs.
            annotationEventBusses.values.forEach { it.close() }
        }
    }

    /**
     * consumeAsFlow can be collected only once, so each channel feeds exactly one editPageContent
     * call, and every event is marked "cdc".
     */
    private fun buildBus(
        scope: CoroutineScope,
        pageId: UUID
    ) = Channel<PageContentEvent>(Channel.UNLIMITED).also { channel ->
        scope.launchWithStack {
            interactiveLesson
                .getInteractivePage(pageId)
                .editPageContent(
                    SimpleSourceMarkedPageContentSource(
                        channel
                            .consumeAsFlow()
                            .map { SourceMarked("cdc", it) }
                    )
                )
        }
    }

    fun reportAnalyticsEvents(events: List<HtmlWidgetsAnalyticsEvent>) {
        // Tracks one analytics event for each entry, in list order; an empty list tracks nothing.
        events.forEach { event ->
            analytics.trackEvent(event.eventName, event.properties)
        }
    }

    /**
     * Passes the type and version straight to the lesson.
     */
    fun getCdcSourcePath(type: String, version: String): String =
        interactiveLesson.getCdcSourcePath(type, version)
}
