/*
 * Exposes a page content flow as source-marked events. Each collection runs the inner flow through
 * a SpecialPageContentCollector bound to the given source.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SpecialPageContentFlow(private val flow: Flow<PageContentEvent>, private val source: String?): Flow<SourceMarked<PageContentEvent>>{
    override suspend fun collect(collector: FlowCollector<SourceMarked<PageContentEvent>>) {
        flow.collect(SpecialPageContentCollector(collector, source))
    }
}
