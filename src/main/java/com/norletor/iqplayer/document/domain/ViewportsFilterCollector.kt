/*
 * Used by ViewportsFilterFlow so that ViewportsFlow only ever reads events carrying a snapshot,
 * whose canvas bounds it needs.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector

// Filters out everything but snapshot events
internal class ViewportsFilterCollector(
    private val collector: FlowCollector<SourceMarked<PageContentEvent>>
) : FlowCollector<SourceMarked<PageContentEvent>> {
    override suspend fun emit(value: SourceMarked<PageContentEvent>) {
        // Other event types return without emitting, so upstream keeps flowing while downstream
        // sees nothing for them.
        if (value.value.type == PageContentEventType.SNAPSHOT) {
            collector.emit(value)
        }
    }
}
