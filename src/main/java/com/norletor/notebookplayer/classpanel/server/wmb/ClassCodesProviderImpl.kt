/*
 * Supplies class codes by awaiting the realtime messaging session when the flow is collected and
 * then re-emitting its permacode flow. Nothing waits on the session until something collects.
 */
package com.norletor.notebookplayer.classpanel.server.wmb

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

internal class ClassCodesProviderImpl(
    realtimeMessagingSession: Deferred<RealtimeMessagingSession>,
) : ClassCodesProvider {
    override val classCodes: Flow<String> = flow {
        val session = realtimeMessagingSession.await()
        emitAll(session.permacode)
    }
}
