/*
 * Forwards each incoming page content event to the wrapped collector, replacing snapshot events
 * with a canvas event and passing every other type through unchanged, in arrival order.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import kotlinx.coroutines.flow.FlowCollector

class CanvasEventCollector(
    private val collector: FlowCollector<PageContentEvent>
) : FlowCollector<PageContentEvent> {

    override suspend fun emit(value: PageContentEvent) {
        collector.emit(
            if (value.type == PageContentEventType.SNAPSHOT) {
                // The replacement event is built from the snapshot's canvas alone.
                PageContentEvent.getCanvasEvent(value.snapshot.canvas)
            } else {
                value
            }
        )
    }
}
