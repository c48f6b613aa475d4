/*
 * Holds the current collaboration state and a local-lesson flag in state flows that callers set.
 * collaborationState emits nothing until setCollaborationState is first called, because its null
 * initial value is filtered out; isLocalLesson starts at false.
 */
package com.norletor.notebookplayer.classpanel.server.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull

class CollaborationInteractor(
    val activeNetworkUseCase: ActiveNetworkUseCase
) {
    private val _collaborationState = MutableStateFlow<CollaborationState?>(null)
    val collaborationState: Flow<CollaborationState> = _collaborationState.filterNotNull()

    fun setCollaborationState(state: CollaborationState) {
        _collaborationState.value = state
    }

    private val _isLocalLesson = MutableStateFlow(false)
    val isLocalLesson: Flow<Boolean> = _isLocalLesson

    fun setIsLocalLesson(isLocal: Boolean) {
        _isLocalLesson.value = isLocal
    }
}
