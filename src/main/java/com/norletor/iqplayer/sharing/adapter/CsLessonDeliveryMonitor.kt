/*
 * Reports whether a realtime collaboration space currently shows the lesson this monitor was built
 * for. The "shared" space is looked up after the messaging session resolves. The exposed flow
 * waits for that space, follows its "central/lessonId" node and compares each value it gets.
 */
package com.norletor.iqplayer.sharing.adapter

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.asyncWithStack
import com.norletor.iqplayer.realtime.adapter.RealtimeFlow
import com.norletor.iqplayer.sharing.domain.LessonDeliveryMonitor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.map

class CsLessonDeliveryMonitor(
    scope: CoroutineScope,
    realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
    private val remoteLessonId: String
) : LessonDeliveryMonitor {

    private val sharedCollabSpace = scope.asyncWithStack {
        realtimeMessagingSession.await()
            .getCollaborationSpace("shared")
    }

    // True while the lesson id published under "central/lessonId" matches the remote lesson.
    override val isLessonDelivered: Flow<Boolean> by lazy {
        // The awaited space becomes a one-element flow, and flatMapConcat then collects the
        // lesson-id node's updates.
        sharedCollabSpace::await.asFlow()
            .flatMapConcat { node ->
                RealtimeFlow.create(node.getNode("central/lessonId")) { it.string }
            }.map {
                // Any id other than remoteLessonId yields false.
                it == remoteLessonId
            }
    }
}
