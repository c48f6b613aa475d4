/*
 * Casts each incoming value to Boolean and emits its negation to the wrapped collector, so true
 * becomes false.
 */
package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.flow.FlowCollector

private class NegatingFlowCollector<T>(private val collector: FlowCollector<Boolean>) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(value as Boolean != true)
    }
}
