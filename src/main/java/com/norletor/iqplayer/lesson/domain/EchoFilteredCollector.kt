/*
 * Passes values on to the wrapped collector, but drops any whose source tag equals this source; a
 * null source drops nothing.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.FlowCollector

class EchoFilteredCollector<T>(private val collector: FlowCollector<T>, private val source: String?): FlowCollector<T>{
    override suspend fun emit(value: T) {
        // Every value must be a SourceMarked, or this cast throws.
        val sourceMarked = value as SourceMarked<*>
        if ((source == null) || (sourceMarked.source != source)) collector.emit(value)
    }
}
