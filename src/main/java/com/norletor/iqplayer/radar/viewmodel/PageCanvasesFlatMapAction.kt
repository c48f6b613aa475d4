/*
 * Fetches the canvas flow for one page from the view model and re-emits every canvas into the
 * given collector tagged with that page's id, suspending until the page flow completes.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class PageCanvasesFlatMapAction(
    private val model: RadarViewModel
) {

    suspend operator fun invoke(
        collector: FlowCollector<Pair<UUID, PageCanvas>>,
        pageId: UUID
    ) {
        collector.emitAll(
            PageIdPairFlow(
                flow = model.getPageCanvases(pageId),
                pageId = pageId
            )
        )
    }
}
