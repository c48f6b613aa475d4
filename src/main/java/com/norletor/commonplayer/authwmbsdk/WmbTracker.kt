package com.norletor.commonplayer.authwmbsdk

import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.wmb.messagingbus.WebMessagingBus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

class WmbTracker(
    private val smartIdTokenProvider: SmartIdTokenProvider,
    private val webMessagingBus: WebMessagingBus,
    private val timeChanges: Flow<Unit>,
) {
    private var session: WmbSession? = null
    private var sessionSmartIdProvider: SmartIdProvider? = null
    private val joinMutex = Mutex()

    /**
     * Joins a WMB session or reuses the existing one.
     *
     * Only one join may run at a time; mutation of [session] (cleanup, creation, join) is serialized via [joinMutex].
     * A call to [join] that arrives while another join is in progress will block until that join
     * completes, then it will synchronously re-check the session health and potentially rejoin
     */
    suspend fun join(smartIdProvider: SmartIdProvider): WmbSession {
        Timber.d("WMB acquiring join lock")
        return joinMutex.withLock {
            // A healthy session still counts as unhealthy when a different provider asks to join.
            // Comparison uses equals.
            val isSessionHealthy = session?.isHealthy == true && sessionSmartIdProvider == smartIdProvider
            Timber.d("WMB session is healthy: $isSessionHealthy")

            if (!isSessionHealthy) {
                Timber.d("WMB closing previous session")
                // The old session is cancelled and awaited before a new one is created, so two
                // sessions are never live at once.
                session?.cancelAndJoin()
                Timber.d("WMB creating new session")
                smartIdTokenProvider.resetSmartId(smartIdProvider)
                sessionSmartIdProvider = smartIdProvider
                session =
                    WmbSession(
                        smartIdProvider::fetchAccountId,
                        webMessagingBus,
                        timeChanges,
                    ).also {
                        // The field is set only after joinSession returns. If it throws, the old
                        // cancelled session stays and the lock is released.
                        it.joinSession()
                    }
                Timber.d("WMB new session created and joined")
            }
            // Non-null here: either isHealthy() was true, or the field was just assigned.
            session!!
        }
    }
}
