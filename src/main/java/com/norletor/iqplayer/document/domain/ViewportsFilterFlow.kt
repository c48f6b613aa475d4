/*
 * Wraps a page content event flow so each collection passes through ViewportsFilterCollector,
 * yielding only snapshot events.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ViewportsFilterFlow(
    private val upstream: Flow<SourceMarked<PageContentEvent>>
) : Flow<SourceMarked<PageContentEvent>> {
    override suspend fun collect(collector: FlowCollector<SourceMarked<PageContentEvent>>) {
        // The filter applies per collection and leaves the upstream flow unchanged.
        upstream.collect(ViewportsFilterCollector(collector))
    }
}
