/*
 * Passes each value downstream only the first time it is seen, tracking seen values in a
 * caller-supplied mutable set.
 */
package com.norletor.commonplayer.util.kotlin

import kotlinx.coroutines.flow.FlowCollector

private class DistinctFlowCollector<T>(
    private val items: MutableSet<T>,
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value !in items) {
            collector.emit(value)
            // A value is recorded only after the downstream emit returns.
            items += value
        }
    }
}
