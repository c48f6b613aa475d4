/*
 * Declares a realtime messaging connection: flows of string codes and member lists, the shard URL
 * it uses and a health flag. Its suspend calls read, save and restore collaboration spaces by name
 * and content id, and per-annotation states that also carry a location.
 */
package com.norletor.iqplayer.realtime.adapter.messaging

import com.norletor.iqplayer.realtime.adapter.database.RealtimeNode

import kotlinx.coroutines.flow.Flow

interface RealtimeMessagingSession {
    val permacodes: Flow<String>
    val members: Flow<List<RealtimeUserInfo>>
    val shardUrl: String
    val isHealthy: Boolean

    suspend fun getCollaborationSpace(name: String): RealtimeNode?
    suspend fun saveCollaborationSpace(name: String, contentId: String)
    suspend fun saveCollaborationState(
        name: String,
        contentId: String,
        annotationId: String,
        location: String,
    )

    suspend fun restoreCollaborationSpace(name: String, contentId: String)
    suspend fun restoreCollaborationState(
        name: String,
        contentId: String,
        annotationId: String,
        location: String,
    )
}
