/*
 * Mirrors document structure and page content between an InteractiveLesson and an Lpp3Document in
 * both directions. Open-page ids and structure events from the lesson's flows become Lpp3Document
 * setter calls. Lpp3 updates arrive through a document listener and become lesson structure
 * snapshots. Each page seen on either side gets one Lpp3PageConnection, kept in a map by page id,
 * which sends local page content events to its Lpp3Page and queues Lpp3 page updates into a
 * channel that the interactive page reads as its content source. Titles live in a separate cache,
 * since structure pages built from Lpp3 data carry an empty title.
 */
package com.norletor.iqplayer.lpp3.connection

import com.norletor.commonplayer.util.kotlin.invokeOnCompletion
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.CsIdLessonResource
import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.DocumentStructureEventType
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.setDocumentStructure
import com.norletor.iqplayer.lpp3.lesson.Lpp3AnnotationAdded
import com.norletor.iqplayer.lpp3.lesson.Lpp3AnnotationChanged
import com.norletor.iqplayer.lpp3.lesson.Lpp3AnnotationRemoved
import com.norletor.iqplayer.lpp3.lesson.Lpp3BackgroundChanged
import com.norletor.iqplayer.lpp3.lesson.Lpp3CanvasChanged
import com.norletor.iqplayer.lpp3.lesson.Lpp3Document
import com.norletor.iqplayer.lpp3.lesson.Lpp3DocumentUpdate
import com.norletor.iqplayer.lpp3.lesson.Lpp3OpenPageChanged
import com.norletor.iqplayer.lpp3.lesson.Lpp3Page
import com.norletor.iqplayer.lpp3.lesson.Lpp3PageGroupsChanged
import com.norletor.iqplayer.lpp3.lesson.Lpp3PageUpdate
import com.norletor.iqplayer.lpp3.lesson.Lpp3ScreenShadeChanged
import com.norletor.iqplayer.lpp3.lesson.Lpp3SnapshotReady
import com.norletor.iqplayer.lpp3.lesson.PageGroup
import com.norletor.iqplayer.lpp3.lesson.PageGroupEntry
import com.norletor.iqplayer.lpp3.lesson.PageSnapshot
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.size

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow

import java.util.UUID

/**
 * Keeps an [Lpp3Document] and an [InteractiveLesson] in sync in both directions.
 */
class Lpp3DocumentConnection(
    private val scope: CoroutineScope,
    private val lpp3Document: Lpp3Document,
    private val interactiveLesson: InteractiveLesson,
) {
    /**
     * One connection per page id, so a page reached by local and remote events, or repeatedly, is
     * wired up only once; the group id given on first creation is kept even if later events list
     * the page under another group.
     */
    private val pageConnections: MutableMap<UUID, Lpp3PageConnection> = mutableMapOf()
    /**
     * Filled from Lpp3 page groups and from local TITLE and SNAPSHOT events, and read when a local
     * page becomes a PageGroupEntry; an unknown id yields an empty title.
     */
    private val pageTitles: MutableMap<UUID, String> = mutableMapOf()

    init {
        // Null ids are dropped, so only a concrete page is ever forwarded as the open page.
        interactiveLesson.openPageIds.filterNotNull().launchWithStackIn(scope) { openPageId ->
            lpp3Document.setOpenPage(openPageId)
        }

        interactiveLesson.documentStructureEvents.launchWithStackIn(scope) { dse ->
            processLocalDocumentStructureEvent(dse)
        }

        // Remote structure changes enter here, the reverse path to the lesson flows above.
        lpp3Document.setDocumentListener { update ->
            processLpp3DocumentUpdate(update)
        }
    }

    private fun getOrPutPageConnection(groupId: UUID, pageId: UUID) =
        pageConnections.getOrPut(pageId) { Lpp3PageConnection(groupId, pageId) }

    /**
     * Only ADD_PAGE and SNAPSHOT reach the Lpp3 document; every other structure event type is
     * ignored.
     */
    private fun processLocalDocumentStructureEvent(local: DocumentStructureEvent) {
        when (local.type) {
            DocumentStructureEventType.ADD_PAGE -> {
                // The page's Double index is truncated when the entry is built, so an index of 2.7
                // is sent as 2.
                lpp3Document.setPageGroupEntry(local.page.groupId, local.page.toPageGroupEntry())
                getOrPutPageConnection(local.page.groupId, local.page.pageId)
            }
            DocumentStructureEventType.SNAPSHOT -> {
                // A snapshot replaces all Lpp3 page groups in one call, and then a connection is
                // ensured for every page it lists.
                lpp3Document.setPageGroups(local.snapshot.toPageGroups())
                local.snapshot.pages.forEach {
                    getOrPutPageConnection(it.groupId, it.pageId)
                }
            }
            else -> {}
        }
    }

    /**
     * Only open-page and page-group changes are applied to the lesson; other document updates are
     * ignored.
     */
    private suspend fun processLpp3DocumentUpdate(update: Lpp3DocumentUpdate) {
        when (update) {
            is Lpp3OpenPageChanged -> {
                interactiveLesson.setOpenPageId(update.pageId)
            }
            is Lpp3PageGroupsChanged -> {
                interactiveLesson.setDocumentStructure(update.pageGroups.toDocumentStructureSnapshot())
                update.pageGroups.forEach { pg ->
                    pg.pages.forEach {
                        // Caching the Lpp3 title means that a later outgoing entry for this page
                        // keeps that title instead of an empty one.
                        pageTitles[it.pageId] = it.title
                        getOrPutPageConnection(pg.groupId, it.pageId)
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * toInt truncates toward zero, so pages with indexes 1.2 and 1.8 both become entry index 1.
     */
    private fun DocumentStructurePage.toPageGroupEntry() =
        PageGroupEntry(
            title = pageTitles[pageId] ?: "",
            pageId = pageId,
            index = index.toInt(),
        )

    /**
     * The title is left empty, and the Int index widens exactly, so 3 becomes 3.0.
     */
    private fun PageGroupEntry.toDocumentStructurePage(groupId: UUID) =
        DocumentStructurePage(
            pageId = pageId,
            title = "",
            index = index.toDouble(),
            groupId = groupId,
        )

    private fun DocumentStructurePageGroup.toPageGroup() =
        PageGroup(
            groupId = groupId,
            title = title,
            index = index.toInt(),
            pages = pages.map { it.toPageGroupEntry() },
        )

    private fun PageGroup.toDocumentStructurePageGroup() =
        DocumentStructurePageGroup(
            groupId = groupId,
            title = title,
            index = index.toDouble(),
            pages = pages.map { it.toDocumentStructurePage(groupId) },
        )

    private fun DocumentStructureSnapshot.toPageGroups() = groups.map { it.toPageGroup() }

    private fun List<PageGroup>.toDocumentStructureSnapshot() =
        DocumentStructureSnapshot(map { it.toDocumentStructurePageGroup() })

    /**
     * Inner class, so each connection uses the outer scope, lesson, document and title cache
     * directly.
     */
    inner class Lpp3PageConnection(
        private val groupId: UUID,
        private val pageId: UUID,
    ) {
        val interactivePage = interactiveLesson.getInteractivePage(pageId)
        private val lpp3Page: Lpp3Page = lpp3Document.getOrCreatePage(pageId)
        // Unlimited capacity means trySend never fails for lack of room; it fails only once the
        // channel is closed.
        val editQueue =
            Channel<PageContentEvent>(Channel.UNLIMITED)
        private val pageContentSource = object : PageContentSource {
            // The queue can only be consumed once, so the flow is created a single time.
            override val pageContentEvents: Flow<PageContentEvent> = editQueue.consumeAsFlow()

            // Resource ids are wrapped as they are, with no lookup.
            override suspend fun openResource(resourceId: UUID): CsIdLessonResource =
                CsIdLessonResource(resourceId)

            override val preferOpenResourceForwarding: Boolean
                get() = true
        }

        // Order here: subscribe to local events, register the Lpp3 listener, start editing, then
        // tie closing the queue to the scope's completion.
        init {
            interactivePage.pageContentEvents.launchWithStackIn(scope) { pce ->
                processLocalPageContentEvent(pce)
            }

            lpp3Page.setPageListener { update ->
                processLpp3PageUpdate(update)
            }

            // Editing runs in its own coroutine, so the constructor returns without waiting for it
            // to finish.
            scope.launchAndLogError {
                interactivePage.editPageContent(pageContentSource)
            }

            // Closing the queue ends the flow made by consumeAsFlow, which lets the editing
            // coroutine's reading finish.
            scope.invokeOnCompletion {
                editQueue.close()
            }
        }

        private fun processLocalPageContentEvent(pce: PageContentEvent) {
            when (pce.type) {
                PageContentEventType.STYLE -> {
                    lpp3Page.setBackground(pce.style)
                }
                PageContentEventType.TITLE -> {
                    // Titles go both to the cache and to the page's entry in its group, so the two
                    // stay in step.
                    pageTitles[pageId] = pce.title
                    lpp3Document.setPageGroupEntryTitle(groupId, pageId, pce.title)
                }
                PageContentEventType.CANVAS -> {
                    lpp3Page.setCanvas(pce.canvas.bounds)
                }
                PageContentEventType.SNAPSHOT -> {
                    pageTitles[pageId] = pce.title
                    lpp3Document.setPageGroupEntryTitle(groupId, pageId, pce.title)
                    // The title is applied before the full content, in the same way as a plain
                    // TITLE event.
                    lpp3Page.setPageContent(pce.snapshot.toPageSnapshot())
                }
                PageContentEventType.ANNOTATION -> {
                    // REMOVE needs only the id; ADD and UPDATE both set the annotation, which must
                    // then be non-null, or the !! throws a NullPointerException.
                    if (pce.annotationEventInfo.type == AnnotationEventType.REMOVE) {
                        lpp3Page.clearAnnotation(pce.annotationEventInfo.annotationId)
                    } else {
                        lpp3Page.setAnnotation(pce.annotationEventInfo.annotation!!)
                    }
                }
                PageContentEventType.SCREENSHADE -> {
                    lpp3Page.setScreenShade(pce.screenShade)
                }
                else -> {}
            }
        }

        // Every Lpp3 page update maps to exactly one PageContentEvent; the when has no else
        // branch, so a new Lpp3PageUpdate subtype will not compile until it is handled here.
        private fun processLpp3PageUpdate(update: Lpp3PageUpdate) {
            val pce = when (update) {
                is Lpp3SnapshotReady -> {
                    PageContentEvent.getPageSnapshotEvent(update.pageSnapshot.toPageSnapshot())
                }
                is Lpp3CanvasChanged -> {
                    PageContentEvent.getCanvasEvent(update.canvas.toPageCanvas())
                }
                is Lpp3ScreenShadeChanged -> {
                    PageContentEvent.getScreenShadeEvent(update.screenShade)
                }
                is Lpp3BackgroundChanged -> {
                    PageContentEvent.getStyleEvent(update.background)
                }
                is Lpp3AnnotationAdded -> {
                    PageContentEvent.getAnnotationEvent(update.pageAnnotation.toAddAnnotationEventInfo())
                }
                is Lpp3AnnotationChanged -> {
                    PageContentEvent.getAnnotationEvent(update.pageAnnotation.toUpdateAnnotationEventInfo())
                }
                is Lpp3AnnotationRemoved -> {
                    PageContentEvent.getAnnotationEvent(update.annotationId.toRemoveAnnotationEventInfo())
                }
            }

            // trySend does not suspend, so this plain listener can enqueue directly, and events
            // reach editPageContent in arrival order.
            editQueue.trySend(pce)
        }

        // Of the lesson canvas only its bounds are carried into the Lpp3 snapshot; the other
        // fields are copied field by field.
        private fun com.norletor.iqplayer.lesson.domain.PageSnapshot.toPageSnapshot(): PageSnapshot {
            return PageSnapshot(title,
                style,
                canvas.bounds,
                screenShade,
                foreground)
        }

        private fun SimpleRect.toPageCanvas(): PageCanvas {
            // The canvas size is derived from the rectangle itself, so Lpp3 data needs only
            // bounds.
            return PageCanvas(this, this.size)
        }

        private fun PageAnnotation.toAddAnnotationEventInfo(): AnnotationEventInfo {
            // The id is taken from the annotation's record, the third argument is null, and the
            // annotation travels with the event.
            return AnnotationEventInfo(AnnotationEventType.ADD, record.id, null, this)
        }

        private fun PageAnnotation.toUpdateAnnotationEventInfo(): AnnotationEventInfo {
            return AnnotationEventInfo(AnnotationEventType.UPDATE, record.id, null, this)
        }

        private fun UUID.toRemoveAnnotationEventInfo(): AnnotationEventInfo {
            // A removal carries only the annotation id, with no annotation object.
            return AnnotationEventInfo(AnnotationEventType.REMOVE, this, null, null)
        }

        // The reverse of the conversion above: it rebuilds a full PageCanvas from the stored
        // bounds.
        private fun PageSnapshot.toPageSnapshot(): com.norletor.iqplayer.lesson.domain.PageSnapshot {
            return com.norletor.iqplayer.lesson.domain.PageSnapshot(title,
                style,
                canvas.toPageCanvas(),
                screenShade,
                foreground)
        }
    }
}
