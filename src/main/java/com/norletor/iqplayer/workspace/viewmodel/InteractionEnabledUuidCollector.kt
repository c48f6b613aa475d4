/*
 * Turns each value into whether a UUID is present: any UUID emits true, and null emits false.
 */
package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

class InteractionEnabledUuidCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) =
        collector.emit((value as UUID?) != null)
}
