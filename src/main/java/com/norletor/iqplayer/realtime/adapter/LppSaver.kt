/*
 * Debounces save signals: each signal waits two seconds, and collectLatest cancels that wait when
 * a newer signal arrives, so a burst of signals leads to one save. Once the wait is over, the save
 * runs under NonCancellable, so a later signal cannot interrupt a save in progress. Failures are
 * logged and do not end collection.
 */
package com.norletor.iqplayer.realtime.adapter

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.launchWithStack
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import timber.log.Timber

class LppSaver(
    coroutineScope: CoroutineScope,
    private val sessionId: String,
    private val realtimeMessagingSession: RealtimeMessagingSession,
    private val saveSignals: Flow<Unit>,
) {
    init {
        coroutineScope.launchWithStack {
            saveSignals.collectLatest {
                delay(2000)
                withContext(NonCancellable) {
                    try {
                        realtimeMessagingSession.saveCollaborationSpace(sessionId, sessionId)
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        Timber.e(e)
                    }
                }
            }
        }
    }
}
