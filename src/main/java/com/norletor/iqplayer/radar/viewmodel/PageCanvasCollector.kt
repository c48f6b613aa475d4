/*
 * Maps every page content event to its canvas property and forwards that, one canvas per event,
 * whatever the event's type is.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import kotlinx.coroutines.flow.FlowCollector

class PageCanvasCollector(
    private val collector: FlowCollector<PageCanvas>
) : FlowCollector<PageContentEvent> {

    override suspend fun emit(value: PageContentEvent) {
        collector.emit(
            value.canvas
        )
    }
}
