/*
 * Sends a Unit tick to the collector every 100 ms while panning is true. When panning is false,
 * nothing is emitted and emitAll returns at once.
 */
package com.norletor.iqplayer.radar.viewmodel

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

internal suspend fun RadarViewModel.collectViewportRequests(
    collector: FlowCollector<Unit>,
    panning: Boolean
) {
    collector.emitAll(
        if (panning) {
            // Request a viewport update every 100 ms while panning
            flow {
                // The loop has no exit of its own and ends only when the collecting coroutine is
                // cancelled, which delay observes.
                while (true) {
                    delay(100L)
                    emit(Unit)
                }
            }
        } else {
            emptyFlow()
        }
    )
}
