/*
 * Implements RealtimeMessagingSession with no backing service: every suspend method returns at
 * once and does nothing, and each flow emits one fixed value and then completes.
 * getCollaborationSpace returns a new NullRealtimeNode on each call. The only value that varies is
 * isFirebaseDiscontinued, which comes from the constructor.
 */
package com.norletor.iqplayer.realtime.glue.messaging

import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.realtime.messaging.RealtimeUserInfo
import com.norletor.iqplayer.realtime.glue.database.NullRealtimeNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class NullMessagingSession(isFirebaseDiscontinued: Boolean) : RealtimeMessagingSession {
    /* Realtime APIs */
    override val members: Flow<List<RealtimeUserInfo>> = flowOf(listOf())

    override suspend fun getCollaborationSpace(name: String): RealtimeNode = NullRealtimeNode()

    override suspend fun saveCollaborationSpace(name: String, contentId: String) {}

    override suspend fun restoreCollaborationSpace(name: String, contentId: String) {}

    override suspend fun saveCollaborationState(name:String, contentId: String, annotationId: String, location: String) {}

    override suspend fun restoreCollaborationState(name:String, contentId: String, annotationId: String, location: String) {}

    override suspend fun removeMember(info: RealtimeUserInfo) {}

    override val permacode: Flow<String> = flowOf("")

    override val shardUrl: String = ""

    /**
     * Always false, since no connection exists to be checked.
     */
    override val isHealthy: Boolean = false

    override val isFirebaseDiscontinued: Boolean = isFirebaseDiscontinued
}
