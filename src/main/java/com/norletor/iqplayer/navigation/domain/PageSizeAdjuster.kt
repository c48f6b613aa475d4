/*
 * Follows the page open in the workspace and the bounds of its canvas, and from them derives which
 * page sizes to offer and whether the page is larger than any preset. The init block fills
 * workspacePageId. openPageIdAndBounds follows the bounds stream of the newest page id and is
 * shared eagerly, and both public flows read from it. setPageSize waits for a page id, reads the
 * page's current snapshot, and then writes either a resized snapshot or a new canvas before it
 * sets the viewport.
 */
package com.norletor.iqplayer.navigation.domain

import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.center
import com.norletor.iqplayer.util.math.contains
import com.norletor.iqplayer.util.math.equals
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.recenterTo
import com.norletor.iqplayer.util.math.size
import com.norletor.iqplayer.util.math.toRect
import com.norletor.iqplayer.util.math.width
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

class PageSizeAdjuster(
    scope: CoroutineScope,
    private val lesson: InteractiveLesson,
    private val resize: (PageSnapshot, PageCanvas) -> PageSnapshot
) {
    /**
     * Stays null until the init collector first runs; setPageSize suspends until it holds an id.
     */
    private val workspacePageId = MutableStateFlow<UUID?>(null)

    init {
        // The lab lesson id wins over openPageIds. If both are null, the value becomes null,
        // filterNotNull drops it, and the last known bounds stay in place.
        combine(lesson.openLabLessonId, lesson.openPageIds) { labLessonUuid, openPageIds ->
            labLessonUuid to openPageIds
        }.launchAndLogErrorIn(scope) { (labLessonUuid, openPageIds) ->
            workspacePageId.value = labLessonUuid ?: openPageIds
        }
    }

    /**
     * flatMapLatest cancels the previous page's bounds stream when the id changes. The value stays
     * null until the first canvas bounds arrive.
     */
    private val openPageIdAndBounds: StateFlow<PageIdAndBounds?> = workspacePageId
        .filterNotNull()
        .flatMapLatest { pageId -> getBounds(pageId).map { PageIdAndBounds((pageId), it) } }
        .stateIn(scope, SharingStarted.Eagerly, null)

    val pageSizeOptions: Flow<Map<PageSize, PageSizeOption>> =
        openPageIdAndBounds.map { pageIdAndBounds ->
            if (pageIdAndBounds != null) {
                val bounds = pageIdAndBounds.bounds
                // Leaves out the preset whose size matches the current bounds within 0.1. Each
                // remaining preset is paired with whether a rect of its size contains a rect of
                // the current bounds size.
                PageSize.entries
                    .filterNot { it.size.equals(bounds.size, 0.1) }
                    .associateWith { size -> PageSizeOption(size, size.size.toRect().contains(bounds.size.toRect())) }
            } else {
                // No options are offered before any bounds are known.
                emptyMap()
            }
        }

    /**
     * Emits null unless the current bounds pass the isTooLarge test.
     */
    val pageIdIfTooLarge = openPageIdAndBounds
        .map { pageIdAndBounds ->
            if (pageIdAndBounds != null && pageIdAndBounds.isTooLarge)
                pageIdAndBounds.pageId
            else
                null
        }

    /**
     * Snapshot events are turned into canvas events for their snapshot's canvas, so both kinds
     * yield bounds; any other event type is dropped.
     */
    private fun getBounds(pageId: UUID): Flow<SimpleRect> =
        lesson.getInteractivePage(pageId).pageContentEvents
            .map {
                if (it.type == PageContentEventType.SNAPSHOT)
                    PageContentEvent.getCanvasEvent(it.snapshot.canvas)
                else
                    it
            }
            .filter { it.type == PageContentEventType.CANVAS }
            .map { it.canvas.bounds }

    /**
     * The bounds count as too large only when a dimension is at least 1 over the To16x9Large size.
     * A width 0.5 over still passes.
     */
    private val PageIdAndBounds.isTooLarge: Boolean
        get() = this.bounds.size.x >= PageSize.To16x9Large.size.x + 1 ||
                this.bounds.size.y >= PageSize.To16x9Large.size.y + 1

    suspend fun setPageSize(pageSize: PageSize) {
        val uuid = workspacePageId.filterNotNull().first()
        val page = lesson.getInteractivePage(uuid)
        val snapshot = page.fetchSnapshot()
        val bounds = snapshot.canvas.bounds
        setPageSize(pageSize, bounds, page, snapshot)
    }

    private suspend fun setPageSize(pageSize: PageSize, prevBounds: SimpleRect, page: InteractivePage, snapshot: PageSnapshot) {
        // The viewport size is fixed for every preset.
        val viewportSize = SimplePoint(800.0, 600.0)
        // To16x9Large keeps the To16x9 viewport, so its canvas is bigger than the visible area.
        // Canvas and viewport are both centered on the old bounds' center, which keeps content in
        // place.
        val viewport = pageSize.let { if (it == PageSize.To16x9Large) PageSize.To16x9 else it }
            .size
            .toRect()
            .recenterTo(prevBounds.center)
        val canvas = PageCanvas(
            pageSize.size.toRect().recenterTo(prevBounds.center),
            viewportSize,
            viewport
        )
        // A page that shrinks in either dimension needs its content resized; otherwise only the canvas changes.
        val event =
            if (pageSize.size.x < prevBounds.width || pageSize.size.y < prevBounds.height)
                PageContentEvent.getPageSnapshotEvent(resize(snapshot, canvas))
            else
                PageContentEvent.getCanvasEvent(canvas)
        // The single event is wrapped as the content source applied to the page.
        val source = SimplePageContentSource(event)
        page.editPageContent(source)
        page.setViewport(viewport)
    }
}
