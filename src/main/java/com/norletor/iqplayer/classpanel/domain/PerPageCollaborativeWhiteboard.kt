package com.norletor.iqplayer.classpanel.domain

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.mutableReplayFlow
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.realtime.adapter.RealtimeFlow
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapConcat

/**
 * Keeps the collaboration state of each page and mirrors it to the realtime collaboration node of the
 * shared collaboration space, tracking the related analytics events.
 */
class PerPageCollaborativeWhiteboard(
    private val scope: CoroutineScope,
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
    private val analytics: Analytics
): CollaborativeWhiteboard {
    private val _collaborationState: MutableSharedFlow<CollaborationState> = mutableReplayFlow()
    override val collaborationState: Flow<CollaborationState> = _collaborationState
    private val lessonId = MutableStateFlow<String?>(null)
    private val openPageId = MutableStateFlow<String?>(null)
    private var collaborationStateByPage = mutableMapOf<String, Map<String, String>>()

    /**
     * The lazy delegate is needed because sharedCollaborationSpace is declared below and is not
     * yet assigned when this property would otherwise be initialised. Reading it is deferred until
     * updateSharedLessonId first runs.
     */
    private val sharedLessonId by lazy {
        (sharedCollaborationSpace::await)
            .asFlow()
            .flatMapConcat {
                // Every value of the shared lesson id node is passed on. An empty string means the
                // lesson is not yet initialised.
                RealtimeFlow.create(it.getNode("central/lessonId")) { value -> value.string }
            }
    }

    private val sharedCollaborationSpace =
        scope.asyncWithStack { realtimeMessagingSession.await().getCollaborationSpace("shared") }
    private val collaborationNode = scope.asyncWithStack { sharedCollaborationSpace.await().getNode("collaboration") }
    private val isCollaborating
        get() = collaborationStateByPage.isNotEmpty()
    private val isNotCollaborating
        get() = collaborationStateByPage.isEmpty()

    // Returns true if there is single collaborator.
    private fun isSingleCollaborator(pages: Map<String, Map<String, String>>): Boolean {
        // This is true when exactly one page has a stored state.
        return pages.size == 1
    }

    /**
     * Starts observing the lesson, open page and collaboration state.
     */
    fun initializeCollaborationState() {
        subscribeToDocumentState()
    }

    fun restoreCollaborationState(state: Map<String, Map<String, String>>) {
        // The map is replaced before subscribing, so the first lesson id write includes the
        // restored pages.
        collaborationStateByPage = state.toMutableMap()
        subscribeToDocumentState()
    }

    private fun subscribeToDocumentState() {
        scope.launchAndLogError {
            updateSharedLessonId()
            subscribeToLessonId()
            subscribeToOpenPageId()
            subscribeToCollaborationState()
        }
    }

    /**
     * Copies the shared lesson id into [lessonId].
     */
    private fun updateSharedLessonId() {
        sharedLessonId.launchAndLogErrorIn(scope) {
            lessonId.value = it
        }
    }

    private fun subscribeToLessonId() {
        lessonId.filterNotNull()
            .launchAndLogErrorIn(scope) { lessonId ->
            val isLessonInitialized = lessonId.isNotEmpty()
            // A null id never reaches here. An empty id or an empty map clears the node.
            if (isLessonInitialized && isCollaborating) {
                setCollaborationRealtimeNode(lessonId)
            } else if (!isLessonInitialized || isNotCollaborating) {
                clearCollaborationRealtimeNode()
            }
        }
    }

    private fun subscribeToOpenPageId() {
        openPageId.filterNotNull()
            .launchAndLogErrorIn(scope) { openPageId ->
            val openPageState = collaborationStateByPage[openPageId]?.get("state")
                ?.let { it.toCollaborationState() } ?: CollaborationState.DISABLED
            // A page with no stored entry yields DISABLED. The collaboration state collector then
            // removes that page and clears its realtime node.
            _collaborationState.tryEmit(openPageState)
        }
    }

    /**
     * Watch for changes to collaboration state and take action.
     */
    private fun subscribeToCollaborationState() {
        // Every emission is written back for the open page, including those caused only by
        // switching pages. ENABLED and PAUSED store the state, and any other value removes the
        // page.
        collaborationState
            .launchAndLogErrorIn(scope) { state ->
                openPageId.value?.let {
                    if (state.isEnabledOrPaused) {
                        updatePageCollaborationStateAndSetRealtimeNode(it, state)
                    } else {
                        updatePageCollaborationStateAndClearRealtimeNode(it)
                    }
                }
            }

        // distinctUntilChanged stops repeated states from re-tracking. combine still re-tracks
        // when the open page changes.
        collaborationState.distinctUntilChanged()
            .combine(openPageId) { pageCollaborationState, openPage ->
            val isLessonInitialized = !lessonId.value.isNullOrEmpty()
            if (openPage != null && pageCollaborationState.isEnabledOrPaused && isLessonInitialized) {
                trackPageCollaborationAnalytics(pageCollaborationState)
            }
        }.launchAndLogErrorIn(scope)
    }

    /**
     * Writes the lesson id, the page mode and the collaboration state of every page to the collaboration
     * node and tracks the related analytics.
     */
    private suspend fun setCollaborationRealtimeNode(lessonId: String) {
        val collaborationData = mapOf(
            "id" to lessonId,
            "mode" to "page",
            "pages" to collaborationStateByPage
        )
        collaborationNode.await().setValue(collaborationData)
        analytics.trackPageLevelCollaborationStarted()
        // A null open page finds no entry and counts as DISABLED.
        val openDocumentPageState = collaborationStateByPage[openPageId.value]?.get("state")?.let {
            it.toCollaborationState()
        } ?: CollaborationState.DISABLED
        if (openDocumentPageState != CollaborationState.DISABLED) {
            // Only track the collaboration page state if the open page is collaborative.
            trackPageCollaborationAnalytics(openDocumentPageState)
        }
    }

    /**
     * Clears the collaboration realtime node.
     */
    private suspend fun clearCollaborationRealtimeNode() {
        collaborationNode.await().setValue(null)
        if (isCollaborating) {
            // Only emit analytics if collaboration is happening.
            analytics.trackPageLevelCollaborationStopped()
        }
    }

    override fun setCollaborationState(collaborationState: CollaborationState) {
        _collaborationState.tryEmit(collaborationState)
    }

    /**
     * Stores the collaboration state of the given page and, once a lesson is set, writes it to the page's
     * realtime node. If this is the only collaborative page, the collaboration node is set first.
     *
     * @param pageId the unique page identifier of the page for which to apply the state.
     * @param collaborationState the state (enabled, paused, disabled) value of the collaboration with the given page id.
     */
    private suspend fun updatePageCollaborationStateAndSetRealtimeNode(
        pageId: String,
        collaborationState: CollaborationState
    ) {
        // The state is kept even without a lesson. When a lesson id arrives later,
        // setCollaborationRealtimeNode writes the full map.
        collaborationStateByPage[pageId] = mapOf("state" to collaborationState.toStringValue())
        val lessonId = lessonId.value
        if (lessonId.isNullOrEmpty()) {
            // Lesson hasn't been initialized, nothing more to do.
            return
        }
        // This runs after the page is stored, so size 1 means this page is the only one. For
        // example, enabling "p1" on an empty map writes the whole node with pages {p1: enabled}
        // and then writes collaboration/pages/p1 again. Pausing a sole page also rewrites the
        // whole node and tracks level start again.
        setPerPageCollaborationRealtimeNodeIfFirstCollaborativePageAdded()
        val pageCollaborationNode = sharedCollaborationSpace.await()
            .getNode("collaboration/pages/" + pageId)
        // If getNode returns null, the per-page write is skipped.
        pageCollaborationNode?.setValue(mapOf("state" to collaborationState.toStringValue()))
    }

    /**
     * Removes the open page from [collaborationStateByPage] and, once a lesson is set, clears the collaboration
     * realtime node if no collaborative pages remain and clears the realtime node of [pageId].
     */
    private suspend fun updatePageCollaborationStateAndClearRealtimeNode(pageId: String) {
        val removedPageState = collaborationStateByPage.remove(openPageId.value)
        val lessonId = lessonId.value
        if (lessonId.isNullOrEmpty()) {
            // Lesson hasn't been initialized, nothing more to do.
            return
        }
        // The page was removed first, so this sees an empty map once the last collaborative page
        // is gone.
        clearPerPageCollaborationRealtimeNodeIfLastCollaborativePageRemoved(removedPageState != null)
        val pageCollaborationNode = sharedCollaborationSpace.await()
            .getNode("collaboration/pages/" + pageId)
        pageCollaborationNode?.setValue(null)
    }

    private suspend fun setPerPageCollaborationRealtimeNodeIfFirstCollaborativePageAdded() {
        if (isSingleCollaborator(collaborationStateByPage)) {
            val lessonId = lessonId.value

            if (!lessonId.isNullOrEmpty()) {
                setCollaborationRealtimeNode(lessonId)
            }
        }
    }

    private suspend fun clearPerPageCollaborationRealtimeNodeIfLastCollaborativePageRemoved(pageRemoved: Boolean) {
        if (isNotCollaborating) {
            clearCollaborationRealtimeNode()
            // Tracked only when a collaborative page was actually removed, not on every switch to
            // a page without collaboration.
            if (pageRemoved) analytics.trackPageLevelCollaborationStopped()
        }
    }

    override fun setOpenPageIdWithCollaborationState(pageId: String, enableCollaboration: Boolean) {
        // The collaboration state is only stored here when collaboration is enabled for the page.
        if (enableCollaboration) {
            // The entry is stored before openPageId changes. The open page collector then finds
            // "enabled" and emits ENABLED instead of DISABLED.
            collaborationStateByPage[pageId] = mapOf("state" to "enabled")
            analytics.trackCollaborationPageAdded()
        }
        openPageId.value = pageId
    }

    private fun trackPageCollaborationAnalytics(collaborationState: CollaborationState) {
        when (collaborationState) {
            CollaborationState.ENABLED -> analytics.trackPageCollaborationStarted()
            CollaborationState.DISABLED -> analytics.trackPageCollaborationStopped()
            CollaborationState.PAUSED -> analytics.trackPageCollaborationPaused()
            else -> Unit
        }
    }
}
