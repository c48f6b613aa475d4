/*
 * Holds the collaborative whiteboard panel's state in state flows: whether the lesson is local,
 * the collaboration state, and the latest page preview image. Setters write the flows directly,
 * and callers read them as plain flows. On creation it watches network connectivity in the given
 * scope. It sets collaboration to DISABLED whenever the network is down while collaboration is
 * enabled or paused.
 */
package com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard

import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import com.norletor.notebookplayer.classpanel.server.domain.Image

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class CollaborativeWhiteboardViewModel(scope: CoroutineScope, autoStartSharedWhiteboard: Boolean, val activeNetworkUseCase: ActiveNetworkUseCase
) {
    private val _isLocalLesson = MutableStateFlow(false)
    val isLocalLesson: Flow<Boolean> = _isLocalLesson

    private val _collaborationState = MutableStateFlow(CollaborationState.booleanToEnabledOrDisabled(autoStartSharedWhiteboard))
    val collaborationState: Flow<CollaborationState> = _collaborationState

    private val _pagePreview = MutableStateFlow<Image?>(null)
    /**
     * The starting null is filtered out, so subscribers get nothing until setPagePreview is first
     * called.
     */
    val pagePreview = _pagePreview.filterNotNull()

    // True while no preview image is present (ie. while it's being generated).
    val isPreviewLoading: Flow<Boolean> = _pagePreview.map { it == null || it.isNull }

    init {
        // Disable collab when network disconnects.
        collaborationState.combine(activeNetworkUseCase.isNetworkConnected) { collaboration, isNetworkConnected ->
            if (!isNetworkConnected && collaboration.isEnabledOrPaused)
                // Combine reruns this check whenever either flow emits, so collaboration that is
                // enabled while offline is also turned off.
                _collaborationState.emit(CollaborationState.DISABLED)
        }.launchAndLogErrorIn(scope)
    }

    fun setCollaborationState(collaborationState: CollaborationState) {
        // Writes without checking the network; the init collector reacts afterwards if the network
        // is down.
        _collaborationState.value = collaborationState
    }

    fun setCollaborativeWhiteboard(isEnabled: Boolean) = setCollaborationState(CollaborationState.booleanToEnabledOrDisabled(isEnabled))

    // Paused counts as collaborative, as in the init check.
    fun isCollaborative(): Flow<Boolean> = collaborationState.map { it.isEnabledOrPaused }

    fun setPagePreview(pagePreview: Image) {
        _pagePreview.value = pagePreview
    }

    fun setIsLocalLesson(isLocalLesson: Boolean) {
        _isLocalLesson.value = isLocalLesson
    }
}
