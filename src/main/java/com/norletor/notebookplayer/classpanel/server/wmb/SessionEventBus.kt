package com.norletor.notebookplayer.classpanel.server.wmb

import com.norletor.wmb.messagingbus.model.UserInfo
import kotlinx.coroutines.flow.Flow

/**
 * The class messaging session's events as the class panel reads them: its class codes and its
 * member lists, and removing a member.
 */
interface SessionEventBus {
    val permacodes: Flow<String>

    val userInfoLists: Flow<List<UserInfo>>

    suspend fun removeMember(member: UserInfo)
}
