/*
 * Streams one page's bounds to a collector: it looks up the view model's bounds holder for that
 * page, drops null values and forwards each remaining rect.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull

private class BoundsFlowTransform(private val viewModel: HtmlWidgetsViewModel) {

    suspend operator fun invoke(
        collector: FlowCollector<SimpleRect>,
        pageId: UUID
    ) {
        val upstream = with(viewModel) { viewModel.boundsByPageId.getOrPutDefault(pageId) }
            .filterNotNull()
        collector.emitAll(upstream)
    }

}
