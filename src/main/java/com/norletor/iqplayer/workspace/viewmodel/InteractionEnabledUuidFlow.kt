/*
 * Maps a flow of optional UUIDs to a Boolean flow. On each collection, the upstream passes through
 * InteractionEnabledUuidCollector, which emits true while a UUID is present and false for null.
 */
package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class InteractionEnabledUuidFlow(
    private val upstream: Flow<UUID?>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(InteractionEnabledUuidCollector(collector))
    }
}
