/*
 * Adapts a flow collector of booleans to accept any value, emitting true only when the value
 * equals the disabled collaboration state.
 */
package com.norletor.iqplayer

import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import kotlinx.coroutines.flow.FlowCollector

internal class CollaborationStateCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val isCollaborationDisabled = value == CollaborationState.DISABLED
        collector.emit(isCollaborationDisabled)
    }
}
