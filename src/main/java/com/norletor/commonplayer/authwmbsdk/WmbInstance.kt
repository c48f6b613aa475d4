/*
 * Joins a messaging-bus session by lazily building one shared WmbTracker under a mutex and then
 * calling its join. Any Throwable from building or joining counts as a failed attempt; after two
 * failures the method returns null.
 */
package com.norletor.commonplayer.authwmbsdk

import android.content.Context
import com.norletor.commonplayer.boardsupport.BoardSettings
import com.norletor.commonplayer.smartid.domain.SmartIdProvider
import com.norletor.wmb.messagingbus.WebMessagingBus
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield
import timber.log.Timber

object WmbInstance {
    private const val RETRY_DELAY: Long = 5000
    private val mutex = Mutex()
    /**
     * Created once and reused by later calls. The mutex keeps concurrent joins from building two
     * trackers.
     */
    private var wmbTracker: WmbTracker? = null

    suspend fun join(
        context: Context,
        boardSettings: BoardSettings,
        smartIdProvider: SmartIdProvider,
    ): WmbSession? {

        // Attempts left: 2 goes to 1 after the first failure and to 0 after the second, which ends
        // the loop.
        var joinCount = 2
        var success = false
        var wmbTrack: WmbSession? = null

        while (!success && joinCount > 0) {

            try {
                Timber.d("Initializing Lesson: Joining WmbSession: Attempting to join session")

                mutex.withLock {

                    // Create WmbTracker if necessary
                    if (wmbTracker == null) {
                        val tokenProvider = SmartIdTokenProvider(smartIdProvider)
                        // The tracker is stored before join runs, so if join throws, the retry
                        // reuses it and only repeats the join.
                        wmbTracker = WmbTracker(
                            tokenProvider,
                            WebMessagingBus(
                                boardSettings.fetchWmbUrl(),
                                context,
                                null,
                                tokenProvider,
                                "YOUR_SMART_EDU_SIGNATURE",
                            ),
                            TimeChangeTracker.timeChanges(context),
                        )
                    }

                    wmbTrack = wmbTracker?.join(smartIdProvider = smartIdProvider)
                }

                success = true

            } catch (t: Throwable) {
                Timber.e(t, "Initializing Lesson: Joining WmbSession: Join failed")

                yield()

                // The 5 s wait also runs after the final failure, before null is returned.
                delay(RETRY_DELAY)

                joinCount--

                Timber.d("Initializing Lesson: Joining WmbSession: Finished delay, attempting retry. Retry count = $joinCount")
            }
        }

        return wmbTrack
    }
}
