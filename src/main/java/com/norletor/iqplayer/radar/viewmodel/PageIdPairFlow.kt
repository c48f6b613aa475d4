/*
 * Pairs every canvas from a source flow with the single page id given at construction, by
 * collecting the source through PageIdPairCollector on each collect call.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PageIdPairFlow(
    private val flow: Flow<PageCanvas>,
    private val pageId: UUID
) : Flow<Pair<UUID, PageCanvas>> {

    override suspend fun collect(collector: FlowCollector<Pair<UUID, PageCanvas>>) {
        flow.collect(PageIdPairCollector(collector, pageId))
    }
}
