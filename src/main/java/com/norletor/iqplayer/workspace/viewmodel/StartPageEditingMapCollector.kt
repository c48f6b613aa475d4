/*
 * Adapts a downstream collector of source-marked events into a collector of plain page content
 * events, for use by StartPageEditingFlow.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector

// Tags every page content event with the "cwb" source.
internal class StartPageEditingMapCollector(
    private val collector: FlowCollector<SourceMarked<PageContentEvent>>,
) : FlowCollector<PageContentEvent> {
    override suspend fun emit(value: PageContentEvent) {
        // The emit happens inline, so suspension and cancellation in the wrapped collector pass
        // straight back to the source.
        collector.emit(
            SourceMarked(
                "cwb",
                value,
            ),
        )
    }
}
