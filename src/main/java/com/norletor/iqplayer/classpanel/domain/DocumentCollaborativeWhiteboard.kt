/*
 * Publishes the class's document-level collaboration to the shared realtime collaboration space.
 * Callers push a CollaborationState through setCollaborationState. The init block combines it with
 * the lesson id watched at central/lessonId. It then writes an id/mode/enabled map or null to the
 * collaboration node and logs a start or stop analytics event for each change.
 */
package com.norletor.iqplayer.classpanel.domain

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.commonplayer.util.kotlin.mutableReplayFlow
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.realtime.adapter.RealtimeFlow
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.*

class DocumentCollaborativeWhiteboard(
    private val scope: CoroutineScope,
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
    private val analytics: Analytics,
) : CollaborativeWhiteboard {
    private val _collaborationState = mutableReplayFlow<CollaborationState>()
    override val collaborationState: Flow<CollaborationState> = _collaborationState

    // Lazy because this property is declared above sharedCollaborationSpace, so an eager
    // initializer would bind await on a field not yet assigned; the space deferred yields once, so
    // flatMapConcat follows a single lesson-id node.
    private val sharedLessonId: Flow<String> by lazy {
        sharedCollaborationSpace::await.asFlow()
            .flatMapConcat {
                RealtimeFlow.create(it.getNode("central/lessonId")) { value -> value.string }
            }
    }

    private val sharedCollaborationSpace: Deferred<RealtimeNode> = scope.asyncWithStack{
        realtimeMessagingSession.await().getCollaborationSpace("shared")
    }

    private val collaborationNode: Deferred<RealtimeNode> = scope.asyncWithStack{
        sharedCollaborationSpace.await().getNode("collaboration")
    }

    // Placed after every property initializer, so the deferred nodes exist before the pipeline
    // refers to them.
    init {
        setupCollaborationRealtime()
    }

    private fun setupCollaborationRealtime(){
        // Emits the shared lesson id while collaboration is enabled, otherwise null
        collaborationState.combineTransform(sharedLessonId) { collaborationState, lessonId ->
            emit(lessonId.takeIf { lessonId.isNotEmpty() && collaborationState.isEnabled })
        }.distinctUntilChanged().onEach {
            // Null covers both disabled collaboration and an empty lesson id: enabled with id "L1"
            // writes {id=L1, mode=file, enabled=true}, and a later empty id clears the node.
            // distinctUntilChanged stops repeated states from rewriting the node or
            // double-counting analytics.
            if (it == null) {
                collaborationNode.await().setValue(null)
                analytics.trackDocumentLevelCollaborationStopped()
            } else {
                collaborationNode.await().setValue(
                    mapOf(
                        "id" to it,
                        "mode" to "file",
                        "enabled" to true
                    )
                )
                analytics.trackDocumentLevelCollaborationStarted()
            }
        }.launchWithStackIn(scope)
    }

    override fun setCollaborationState(collaborationState: CollaborationState) {
        _collaborationState.tryEmit(collaborationState)
    }

    override fun setOpenPageIdWithCollaborationState(pageId: String, enableCollaboration: Boolean) {}


}
