/*
 * Keeps an in-memory one-page lesson for tests of the page panels. TestLesson returns the same
 * TestPage for any page id and resolves resources from that page's map. TestPage keeps its state
 * in a MutableStateFlow snapshot: editPageContent applies each incoming event to the latest
 * snapshot in order, and pageContentEvents turns each new snapshot into a full snapshot event.
 * Resources are stored only as annotations that carry images are added, so resolveResourceId
 * succeeds only for ids added that way.
 */
package com.norletor.iqplayer.navigation

import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.createPageStyleRecordHandle
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.InteractiveWidget
import com.norletor.iqplayer.lesson.domain.InteractiveWidgetEvent
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.WidgetType
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

/**
 * A one-page lesson for the panels' tests: the page keeps a snapshot that its edits change
 * (canvas, style, added annotations), and the resources that came with them.
 */
class TestLesson(bounds: SimpleRect) : InteractiveLesson {
    /**
     * The id reported as open; getInteractivePage ignores its argument, so any id gives this page.
     */
    val pageId: UUID = UUID.randomUUID()
    val page = TestPage(bounds)

    /**
     * Starts with the page open; setOpenPageId writes straight into it.
     */
    override val openPageIds = MutableStateFlow<UUID?>(pageId)
    override val openLabLessonId = MutableStateFlow<UUID?>(null)
    override fun getInteractivePage(pageId: UUID): InteractivePage = page
    override val documentStructureEvents: Flow<DocumentStructureEvent> = emptyFlow()
    override suspend fun editDocumentStructure(events: Flow<DocumentStructureEvent>) = Unit
    override fun setOpenPageId(pageId: UUID?) { openPageIds.value = pageId }
    /**
     * getValue throws NoSuchElementException for an id that no added annotation brought in.
     */
    override suspend fun resolveResourceId(resourceId: UUID): LessonResource = page.resources.getValue(resourceId)
    override suspend fun fetchError(): Throwable? = null
}

class TestPage(bounds: SimpleRect) : InteractivePage {
    /**
     * Starts with an empty title, a V2 style record without annotations, a canvas of the given
     * bounds and no foreground objects.
     */
    val snapshot = MutableStateFlow(
        PageSnapshot("", PageStyle(createPageStyleRecordHandle(RecordVersion.V2), emptyList()), PageCanvas(bounds), null, emptyList())
    )
    val resources = mutableMapOf<UUID, LessonResource>()
    val viewport = MutableStateFlow(bounds)

    /**
     * Each snapshot change becomes a full snapshot event; a StateFlow drops values a slow
     * collector has not read yet, so a collector may skip intermediate snapshots.
     */
    override val pageContentEvents: Flow<PageContentEvent> = snapshot.map { PageContentEvent.getPageSnapshotEvent(it) }
    override val viewports: Flow<SimpleRect> = viewport
    override val activeWidgetEvents: Flow<InteractiveWidgetEvent> = emptyFlow()

    /**
     * Events are applied one at a time, each to the snapshot left by the one before; event types
     * with no case here leave the snapshot unchanged.
     */
    override suspend fun editPageContent(contentSource: PageContentSource) {
        contentSource.pageContentEvents.collect { event ->
            val s = snapshot.value
            snapshot.value = when (event.type) {
                PageContentEventType.SNAPSHOT -> event.snapshot
                PageContentEventType.CANVAS -> s.copy(canvas = event.canvas)
                PageContentEventType.STYLE -> s.copy(style = event.style)
                PageContentEventType.ANNOTATION -> {
                    val info = event.annotationEventInfo
                    // Only ADD annotation events are accepted; any other type throws
                    // IllegalStateException.
                    check(info.type == AnnotationEventType.ADD)
                    // Each image's resource is read from the content source before it is stored;
                    // the !! fails the edit if the source has none.
                    info.annotation!!.imageIds.forEach { resources[it] = contentSource.openResource(it)!! }
                    // The new annotation is appended, so it is the last foreground object.
                    s.copy(foreground = s.foreground + info.annotation!!)
                }
                else -> s
            }
        }
    }

    override fun setViewport(viewport: SimpleRect) { this.viewport.value = viewport }
    /**
     * Both widget calls throw, since this page has no widgets.
     */
    override fun getInteractiveWidget(widgetControlId: String, widgetType: WidgetType): InteractiveWidget = error("no widgets")
    override fun openInteractiveWidget(widgetId: UUID, type: WidgetType): String = error("no widgets")
}
