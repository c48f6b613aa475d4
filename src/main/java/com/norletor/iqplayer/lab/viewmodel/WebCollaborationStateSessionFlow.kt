/*
 * Turns a stream of open-widget infos into collaboration session details. For each upstream item,
 * collect fetches the current messaging session, forms the session id from the account id, waits
 * for the first permacode and emits these with the shard URL. Items are handled one at a time, so
 * a slow fetch holds back later infos.
 */
package com.norletor.iqplayer.lab.viewmodel

import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

/**
 * A [Flow] that emits, for every [OpenLabWidgetInfo] published by [upstream], the
 * [WebCollaborationStateSessionInfo] of the current realtime messaging session.
 */
class WebCollaborationStateSessionFlow(
    private val upstream: Flow<OpenLabWidgetInfo>,
    private val model: LabViewModel
) : Flow<WebCollaborationStateSessionInfo> {

    override suspend fun collect(collector: FlowCollector<WebCollaborationStateSessionInfo>) {
        upstream.collect {

            val realtimeMessagingSession = model.realtimeMessagingSession()
            val sessionId = "adhoc:" + model.smartIdProvider.fetchAccountId()
            // Suspends until the permacode flow emits, and takes only that first code.
            val accessCode = realtimeMessagingSession.permacode.first()
            val baseUrl = realtimeMessagingSession.shardUrl
            collector.emit(
                WebCollaborationStateSessionInfo(sessionId, accessCode, baseUrl)
            )

        }
        }
}
