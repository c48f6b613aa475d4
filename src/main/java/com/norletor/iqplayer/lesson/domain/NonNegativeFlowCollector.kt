/*
 * Wraps a downstream collector and forwards only zero or greater values; NonNegativeFlow uses it
 * for each upstream collection.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.FlowCollector

internal class NonNegativeFlowCollector(private val downstream: FlowCollector<Int>) :
    FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Negative values are dropped
        if (value >= 0) {
            downstream.emit(value)
        }
    }
}
