/*
 * Wraps an event flow so that collecting it yields only canvas events, by routing the source
 * through CanvasOnlyCollector on every collect call.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CanvasOnlyFlow(
    private val flow: Flow<PageContentEvent>
) : Flow<PageContentEvent> {

    override suspend fun collect(collector: FlowCollector<PageContentEvent>) {
        flow.collect(CanvasOnlyCollector(collector))
    }
}
