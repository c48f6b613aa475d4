/*
 * Turns the lesson's open page and its neighbours into a stream of load, unload, change-page and
 * content events for the workspace, and writes workspace edits back into the lesson.
 * workspaceEvents watches the open lab lesson, the open page id and the snapshots. Each time the
 * set of nearby pages changes, it cancels the loaders of dropped pages, announces the changes, and
 * starts one loader per new page that forwards that page's content and viewport changes.
 * updateContent runs the other way. Edits are marked "cdc" so the loaders filter them out and they
 * are not echoed back.
 */
package com.norletor.iqplayer.workspace.interactor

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
import com.norletor.iqplayer.lesson.domain.unsourced
import com.norletor.iqplayer.lesson.domain.snapshots
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import java.util.UUID

/**
 * Has the same text as the source marker that updateContent attaches to its edits and that page
 * loading filters out.
 */
const val CDC_SOURCE = "cdc"

/**
 * Wraps one event in a single-element flow. Because updateContent uses coroutineScope, the call
 * returns only after the coroutines it launched as children have finished.
 */
suspend fun WorkspaceContentInteractor.updateContent(updateEvent: WorkspaceUpdateEvent) = updateContent(flowOf(updateEvent))

class WorkspaceContentInteractor(
    private val interactiveLesson: LocalInteractiveLesson,
    private val analytics: Analytics
) {

    // This view supplies the open page ids and snapshots and receives viewport writes. Page
    // loading and content edits go through interactiveLesson itself.
    private val unsourcedLesson = interactiveLesson.unsourced()

    // The flow is cold, so each collector gets its own page tracking and its own loaders. Page
    // events and content events from all loaders share one channel.
    val workspaceEvents: Flow<WorkspaceEvent> = channelFlow {
        // An error here ends only this input flow quietly, instead of failing the whole event
        // stream.
        val openPageIds = unsourcedLesson.openPageIds.catch { }
        // The open lab lesson (if any), followed by the open page and its neighbours
        val pages = combine(
            interactiveLesson.openLabLessonId,
            openPageIds,
            unsourcedLesson.snapshots
        ) { openLabLessonId, openId, snapshot ->
            val openIndex = snapshot.pages.indexOfFirst { it.pageId == openId }
            // Example: lab lesson L and pages [A, B, C, D] with C open give [L, C, D, B]. Without
            // a lab lesson they give [C, D, B]. If the open id is not found, indexOfFirst gives
            // -1, so the offsets probe -1, 0 and -2 and only A remains.
            listOfNotNull(openLabLessonId) +
                listOf(0, 1, -1).mapNotNull { snapshot.pages.getOrNull(it + openIndex)?.pageId }
        }
        // This holds the id list from the previous emission and is read and written only inside
        // the sequential onEach below.
        var prevIds = emptyList<UUID>()

        // Maps each loaded page id to its loader job so the job can be cancelled when the page
        // drops out of the list.
        val pageLoadingScopes = mutableMapOf<UUID, Job>()
        // Keeps the producer running until the page collection and every loader launched in this
        // scope have ended.
        coroutineScope {
            pages.onEach { ids ->
                val openId = ids.firstOrNull() ?: return@onEach
                val prevOpenId = prevIds.firstOrNull()

                // These are plain list differences. Example: previous [C, D, B] and new [D, E, C]
                // give unloaded [B] and loaded [E].
                val unloadedIds = prevIds - ids
                val loadedIds = ids - prevIds

                unloadedIds.forEach {
                    // The loader is cancelled and joined before the unload is sent, so no content
                    // event for that page can follow its unload.
                    pageLoadingScopes.remove(it)?.cancelAndJoin()
                    send(UnloadPageWorkspaceEvent(it))
                }
                // Load events and the page change are sent before the loaders start, so every
                // content event for a page arrives after that page's load.
                loadedIds.forEach {
                    send(LoadPageWorkspaceEvent(it))
                }
                if (openId != prevOpenId)
                    send(ChangePageWorkspaceEvent(openId))
                loadedIds.forEach { pageId ->
                    pageLoadingScopes[pageId] = launchPageLoading(pageId, this@channelFlow)
                }
                prevIds = ids
            }.launchWithStackIn(this)
        }
    }

    // Starts two child coroutines, one for content events and one for viewports. Both send into
    // the channelFlow's producer, and cancelling the returned job stops both.
    private fun CoroutineScope.launchPageLoading(
        pageId: UUID,
        producerScope: ProducerScope<WorkspaceEvent>
    ): Job = launchWithStack {
        // The page is fetched through interactiveLesson, whose content events keep their source
        // marks for the filter below.
        val page = interactiveLesson.getInteractivePage(pageId)

        // Events marked "cdc" come from updateContent and are not echoed back
        page.pageContentEvents.filter { it.source != "cdc" }.map { it.value }.onEach { event ->
            ensureActive()

            when (event.type) {
                PageContentEventType.STYLE -> producerScope.send(
                    UpdateStyleWorkspaceEvent(pageId, event.style)
                )

                PageContentEventType.CANVAS -> producerScope.send(
                    UpdatePageBoundsWorkspaceEvent(
                        pageId, event.canvas.bounds, event.canvas.gridSpec
                    )
                )

                PageContentEventType.SCREENSHADE -> producerScope.send(
                    UpdateScreenShadeWorkspaceEvent(pageId, event.screenShade)
                )

                // Add and update require info.annotation to be non-null, and a null there throws.
                // Remove needs only the annotation id.
                PageContentEventType.ANNOTATION -> {
                    val info = event.annotationEventInfo
                    val evt = when (info.type) {
                        AnnotationEventType.ADD -> AddAnnotationWorkspaceEvent(
                            pageId, info.annotation!!
                        )

                        AnnotationEventType.UPDATE -> UpdateAnnotationWorkspaceEvent(
                            pageId, info.annotation!!
                        )

                        AnnotationEventType.REMOVE -> RemoveAnnotationWorkspaceEvent(
                            pageId, info.annotationId
                        )
                    }
                    producerScope.send(evt)
                }

                // A snapshot is replayed as a reset followed by style, bounds, screen shade and
                // one add per foreground annotation, in that order, so a consumer can rebuild the
                // page from nothing.
                PageContentEventType.SNAPSHOT -> {
                    producerScope.send(ResetPageWorkspaceEvent(pageId))
                    producerScope.send(
                        UpdateStyleWorkspaceEvent(
                            pageId, event.snapshot.style
                        )
                    )
                    producerScope.send(
                        UpdatePageBoundsWorkspaceEvent(
                            pageId,
                            event.snapshot.canvas.bounds,
                            event.snapshot.canvas.gridSpec
                        )
                    )
                    producerScope.send(
                        UpdateScreenShadeWorkspaceEvent(pageId, event.snapshot.screenShade)
                    )
                    event.snapshot.foreground.forEach { a ->
                        producerScope.send(
                            AddAnnotationWorkspaceEvent(
                                pageId, a
                            )
                        )
                    }
                }

                else -> Unit
            }
        }.launchWithStackIn(this)

        // Each viewport value of the page is forwarded as its own update event.
        page.viewports.onEach { viewport ->
            ensureActive()

            producerScope.send(UpdateViewportWorkspaceEvent(pageId, viewport.value))
        }.launchWithStackIn(this)
    }

    // Viewport updates are written straight to the page. Annotation add, update and remove events
    // are queued per page and fed to one editPageContent call per page. Other event types are
    // ignored.
    suspend fun updateContent(
        updateEvents: Flow<WorkspaceUpdateEvent>
    ) {
        coroutineScope {
            val annotationEvents = mutableMapOf<UUID, Channel<PageContentEvent>>()

            // The first annotation event for a page creates its channel and launches the coroutine
            // that streams that channel into the page's content. Later events for the same page
            // reuse both.
            fun getOrPutDefault(uuid: UUID): Channel<PageContentEvent> =
                annotationEvents.getOrPut(uuid) {
                    // An unlimited buffer means trySend below never fails while the channel is
                    // open, and the collect loop never waits on the lesson.
                    Channel<PageContentEvent>(Channel.UNLIMITED).also { ch ->
                        launchWithStack {
                            interactiveLesson.getInteractivePage(uuid).editPageContent(
                                SimpleSourceMarkedPageContentSource(
                                    ch.consumeAsFlow().map { SourceMarked("cdc", it) }
                                )
                            )
                        }
                    }
                }

            updateEvents.collect { event ->
                when (event) {
                    is UpdateViewportWorkspaceEvent -> {
                        unsourcedLesson.getInteractivePage(event.pageId)
                            .setViewport(event.viewport)
                    }

                    is AnnotationIdWorkspaceEvent -> {
                        // Remove events carry no annotation, so ann is null for them.
                        val (type, ann) = when (event) {
                            is AddAnnotationWorkspaceEvent ->
                                AnnotationEventType.ADD to event.annotation

                            is UpdateAnnotationWorkspaceEvent ->
                                AnnotationEventType.UPDATE to event.annotation

                            is RemoveAnnotationWorkspaceEvent -> AnnotationEventType.REMOVE to null
                        }
                        val evt = PageContentEvent.getAnnotationEvent(
                            AnnotationEventInfo(
                                type, event.annotationId, null, ann
                            )
                        )
                        // Events for one page keep their order because they pass through that
                        // page's single channel.
                        getOrPutDefault(event.pageId).trySend(evt)
                    }

                    else -> Unit
                }
            }

            // Closing the channels ends each consumeAsFlow, which lets every editPageContent call
            // finish so coroutineScope can return. Without this step, updateContent would not
            // return.
            annotationEvents.values.forEach { it.close() }
        }
    }

    // Forwards the events to analytics one by one, in list order.
    fun reportAnalyticsEvents(events: List<HtmlWidgetsAnalyticsEvent>) {
        events.forEach { event ->
            analytics.trackEvent(event.eventName, event.properties)
        }
    }

    // Returns null when the lesson has no source for that type and version.
    fun getCdcSourcePath(type: String, version: String): String? {
        return interactiveLesson.getCdcSourcePath(type, version)
    }
}
