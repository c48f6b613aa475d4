/*
 * Forwards each value to the wrapped collector negated; the value must be a Boolean, or the cast
 * fails.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class InteractionEnabledCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) =
        collector.emit(!(value as Boolean))
}
