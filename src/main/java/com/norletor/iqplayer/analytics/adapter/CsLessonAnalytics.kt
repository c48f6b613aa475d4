/*
 * Times a CS lesson restore from start to completion and reports the seconds, with the
 * sha256-hashed account id, through Analytics on a latestLauncher from the given scope.
 */
package com.norletor.iqplayer.analytics.adapter

import com.norletor.commonplayer.util.kotlin.SerialLauncher
import com.norletor.commonplayer.util.kotlin.latestLauncher
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.util.hashing.sha256
import kotlinx.coroutines.CoroutineScope

class CsLessonAnalytics(
    scope: CoroutineScope,
    private val analytics: Analytics,
    private val getAccountId: suspend () -> String,
    private val timestamp: () -> Long) {

    private var restoreStartedTimeStamp = 0L

    private val launcher: SerialLauncher = scope.latestLauncher()

    fun trackCsLessonRestoreStarted() {
        restoreStartedTimeStamp = timestamp()
    }

    fun trackCsLessonRestoreComplete() {
        // Zero means no restore is pending, so a completion without a start sends nothing.
        if (restoreStartedTimeStamp == 0L) {
            return
        } else {
            // Dividing by 1000 truncates, e.g. a difference of 5300 gives 5.
            val restoreTimeInSeconds = (timestamp() - restoreStartedTimeStamp) / 1000
            launcher.launch {
                analytics.trackCsLessonOpened(getAccountId().sha256(), restoreTimeInSeconds)
                restoreStartedTimeStamp = 0L
            }
        }
    }

}
