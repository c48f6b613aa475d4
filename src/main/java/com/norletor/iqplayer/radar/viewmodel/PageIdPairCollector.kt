/*
 * Tags each canvas with a fixed page id and forwards the pair, so downstream code can tell which
 * page a canvas came from.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector

class PageIdPairCollector(
    private val collector: FlowCollector<Pair<UUID, PageCanvas>>,
    private val pageId: UUID
) : FlowCollector<PageCanvas> {

    override suspend fun emit(value: PageCanvas) {
        collector.emit(pageId to value)
    }
}
