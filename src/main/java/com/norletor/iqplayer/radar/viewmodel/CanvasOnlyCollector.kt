/*
 * Filters page content events, forwarding only those of canvas type to the wrapped collector in
 * their original order, while events of every other type are dropped silently.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import kotlinx.coroutines.flow.FlowCollector

class CanvasOnlyCollector(
    private val collector: FlowCollector<PageContentEvent>
) : FlowCollector<PageContentEvent> {

    override suspend fun emit(value: PageContentEvent) {
        if (value.type == PageContentEventType.CANVAS) {
            collector.emit(value)
        }
    }
}
