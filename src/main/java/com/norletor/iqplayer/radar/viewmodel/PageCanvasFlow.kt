/*
 * Turns a flow of page content events into a flow of their canvases by collecting the source
 * through PageCanvasCollector each time it is collected.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PageCanvasFlow(
    private val flow: Flow<PageContentEvent>
) : Flow<PageCanvas> {

    override suspend fun collect(collector: FlowCollector<PageCanvas>) {
        flow.collect(PageCanvasCollector(collector))
    }
}
