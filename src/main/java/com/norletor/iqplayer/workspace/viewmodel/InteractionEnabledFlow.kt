/*
 * Inverts an upstream Boolean flow lazily: nothing runs until collect, which wraps the downstream
 * collector in InteractionEnabledCollector so each value arrives negated.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InteractionEnabledFlow(
    private val upstream: Flow<Boolean>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(InteractionEnabledCollector(collector))
    }
}
