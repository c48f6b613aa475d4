/*
 * Inverts an upstream Boolean flow. Each collect call collects the upstream through
 * InteractionAvailableForLessonPageCollector, which negates every value before the downstream
 * collector receives it.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InteractionAvailableForLessonPageFlow(
    private val upstream: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(InteractionAvailableForLessonPageCollector(collector))
    }
}
