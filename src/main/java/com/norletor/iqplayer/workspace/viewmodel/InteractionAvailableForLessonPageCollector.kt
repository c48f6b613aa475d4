/*
 * Passes each value to the wrapped Boolean collector negated, so true arrives as false; a value
 * that is not a Boolean fails the cast.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class InteractionAvailableForLessonPageCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        collector.emit(!(value as Boolean))
    }
}
