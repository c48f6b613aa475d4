/*
 * Adapts a WmbSession that may still be pending to SessionEventBus: each flow and call first
 * awaits the session, then forwards to its permacode, members or removeMember.
 */
package com.norletor.iqplayer.classpanel.ui

import com.norletor.commonplayer.authwmbsdk.WmbSession
import com.norletor.notebookplayer.classpanel.server.wmb.SessionEventBus
import com.norletor.wmb.messagingbus.model.UserInfo
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class WmbSessionEventBus(
    private val wmbSession: Deferred<WmbSession>
) : SessionEventBus {
    /**
     * Collection suspends until the session resolves, and a failed Deferred rethrows its exception
     * to the collector.
     */
    override val permacodes: Flow<String> =
        flow {
            emitAll(wmbSession.await().permacode)
        }

    override val userInfoLists: Flow<List<UserInfo>> =
        flow {
            emitAll(wmbSession.await().members)
        }

    override suspend fun removeMember(member: UserInfo) {
        wmbSession.await().removeMember(member)
    }
}
