/*
 * Wraps an event flow so each collection routes events through CanvasEventCollector, turning
 * snapshots into canvas events; every collect call collects the source again.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CanvasEventFlow(
    private val flow: Flow<PageContentEvent>
) : Flow<PageContentEvent> {

    override suspend fun collect(collector: FlowCollector<PageContentEvent>) {
        flow.collect(CanvasEventCollector(collector))
    }
}
