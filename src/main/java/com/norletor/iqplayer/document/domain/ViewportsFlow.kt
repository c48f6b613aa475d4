/*
 * Supplies a page's viewport rectangles to a collector: when the page has no viewport yet, it
 * first emits the first snapshot's canvas bounds as a starting viewport, then relays the page's
 * non-null viewport values.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.SourceMarked
import com.norletor.iqplayer.util.math.SimpleRect
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

internal class ViewportsFlow(private val page: InteractiveLessonDocument.InteractiveLessonDocumentPage) {
    suspend operator fun invoke(collector: FlowCollector<SourceMarked<SimpleRect>>) {
        if (page._viewports.value == null) {
            // No known viewport yet: take the canvas bounds of the first snapshot event
            val firstPageEvent = ViewportsFilterFlow(page.pageContentEvents).first()
            val bounds = firstPageEvent.value.snapshot.canvas.bounds
            // The event's source mark is carried over unchanged onto the rectangle.
            collector.emit(
                SourceMarked(
                    firstPageEvent.source,
                    SimpleRect(bounds.left, bounds.top, bounds.right, bounds.bottom)
                )
            )
        }

        // Runs after any seed emission, so the seed always comes first; null values are skipped.
        collector.emitAll(page._viewports.filterNotNull())
    }
}
