/*
 * Writes who controls the lesson pace into the shared collaboration space. Each call replaces any
 * earlier pending write, so only the latest choice reaches the node.
 */
package com.norletor.iqplayer.classpanel.domain

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import timber.log.Timber

private const val CONTROLLED_BY_PATH = "central/pace/controlledBy"

class LessonPacer(
    private val coroutineScope: CoroutineScope,
    private val realtimeMessagingSession: Deferred<RealtimeMessagingSession>
) {
    var lessonPaceJob: Job? = null

    fun setLessonPace(isTeacherPaced: Boolean) {
        // Cancelling stops an older write that is still awaiting the session from landing after a
        // newer one.
        lessonPaceJob?.cancel()
        lessonPaceJob = coroutineScope.launchAndLogError {
            val controlledByNode =
                realtimeMessagingSession.await().getCollaborationSpace("shared")
                    .getNode(CONTROLLED_BY_PATH)
            // "creator" marks teacher pacing, and null clears the node.
            val controlledBy = if (isTeacherPaced) "creator" else null
            Timber.d("Setting $CONTROLLED_BY_PATH to $controlledBy")
            controlledByNode.setValue(controlledBy)
        }
    }
}
