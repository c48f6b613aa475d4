/*
 * Removes the source tag from each marked value and sends only the payload downstream.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.FlowCollector

class ValueMappedCollector<T>(private val collector: FlowCollector<T>): FlowCollector<SourceMarked<T>>{
    override suspend fun emit(value: SourceMarked<T>) {
        collector.emit(value.value)
    }
}
