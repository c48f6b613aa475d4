/*
 * Adapts a WmbSession to RealtimeMessagingSession by passing each call straight through to it.
 * Member lists from the session are converted from UserInfo to RealtimeUserInfo as they are
 * emitted. removeMember converts in the opposite direction before it delegates. Fetched
 * collaboration spaces are wrapped in a FirebaseNode. shardUrl and isHealthy are read from the
 * session on every access, while the members and permacode flows are set up once at construction.
 */
package com.norletor.iqplayer.realtime.glue.messaging

import com.norletor.commonplayer.authwmbsdk.WmbSession
import com.norletor.commonplayer.realtime.database.RealtimeNode
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.realtime.messaging.RealtimeUserInfo
import com.norletor.iqplayer.realtime.glue.database.FirebaseNode
import com.norletor.wmb.messagingbus.model.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class WmbMessagingSession(val wmbSession: WmbSession) : RealtimeMessagingSession {
    override val isFirebaseDiscontinued: Boolean = false

    /**
     * The conversion runs when the flow is collected, once per upstream list and element by
     * element.
     */
    override val members: Flow<List<RealtimeUserInfo>> = wmbSession.members.map { list ->
        list.map { it.toRealtimeUserInfo() }
    }

    override val permacode: Flow<String> = wmbSession.permacode

    /**
     * The custom getter queries the session on every read and does not cache the value.
     */
    override val shardUrl: String
        get() = wmbSession.getShardUrl()

    override val isHealthy: Boolean
        get() = wmbSession.isHealthy

    override suspend fun getCollaborationSpace(name: String): RealtimeNode {
        return FirebaseNode(wmbSession.fetchCollaborationSpace(name))
    }

    override suspend fun saveCollaborationSpace(name: String, contentId: String) {
        wmbSession.saveCollaborationSpace(name, contentId)
    }

    override suspend fun restoreCollaborationSpace(name: String, contentId: String) {
        wmbSession.restoreCollaborationSpace(name, contentId)
    }

    override suspend fun saveCollaborationState(name:String, contentId: String, annotationId: String, location: String) {
        wmbSession.saveCollaborationState(name, contentId, annotationId, location)
    }

    override suspend fun restoreCollaborationState(name:String, contentId: String, annotationId: String, location: String) {
        wmbSession.restoreCollaborationState(name, contentId, annotationId, location)
    }

    override suspend fun removeMember(info: RealtimeUserInfo) {
        wmbSession.removeMember(info.toUserInfo())
    }

    /* mapping functions */
    private fun UserInfo.toRealtimeUserInfo(): RealtimeUserInfo = RealtimeUserInfo(
        id,
        name,
        clientId,
        accessToken,
        accessTokenExpiryInSeconds,
        roles.toMap(),
        metadata.toMap(),
        discriminators.toList()
    )

    /**
     * Copies only id, name and clientId. The other fields stay at whatever UserInfo() sets, so
     * tokens, roles, metadata and discriminators are not carried over.
     */
    private fun RealtimeUserInfo.toUserInfo(): UserInfo {
        return UserInfo().apply {
            id = this@toUserInfo.id
            name = this@toUserInfo.name
            clientId = this@toUserInfo.clientId
        }
    }
}
