/*
 * Tags each page content event with this collector's fixed source, possibly null, before passing
 * it to the wrapped collector.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.FlowCollector

class SpecialPageContentCollector(private val collector: FlowCollector<SourceMarked<PageContentEvent>>, private val source: String?): FlowCollector<PageContentEvent>{
    override suspend fun emit(value: PageContentEvent) {
        val source = this.source
        collector.emit(SourceMarked(source, value))
    }
}
