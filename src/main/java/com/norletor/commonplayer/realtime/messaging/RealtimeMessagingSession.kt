/*
 * Contract for a realtime session that exposes its member list and permacode as Flows, removes
 * members, and saves or restores collaboration spaces and states keyed by name and content id.
 */
package com.norletor.commonplayer.realtime.messaging

import com.norletor.commonplayer.realtime.database.RealtimeNode
import kotlinx.coroutines.flow.Flow

interface RealtimeMessagingSession {

    suspend fun removeMember(info: RealtimeUserInfo)

    val members: Flow<List<RealtimeUserInfo>>

    val permacode: Flow<String>

    val shardUrl: String

    val isFirebaseDiscontinued: Boolean

    val isHealthy: Boolean

    /**
     * Suspends until the named space can be returned as a RealtimeNode.
     */
    suspend fun getCollaborationSpace(name: String): RealtimeNode

    suspend fun saveCollaborationSpace(name: String, contentId: String)

    suspend fun saveCollaborationState(name: String, contentId: String, annotationId: String, location: String)

    suspend fun restoreCollaborationSpace(name: String, contentId: String)

    suspend fun restoreCollaborationState(name: String, contentId: String, annotationId: String, location: String)
}
