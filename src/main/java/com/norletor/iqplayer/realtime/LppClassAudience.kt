/*
 * Writes this session's id into the "central/lessonId" node of the shared realtime collaboration
 * space. Sharing callbacks emit values into a publish flow. A coroutine started at construction
 * gets the messaging session and writes each emitted value to that node. Stopping writes an empty
 * string. Starting republishes only after initial sharing has finished.
 */
package com.norletor.iqplayer.realtime

import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.sharing.domain.SharingAudience
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import timber.log.Timber

class LppClassAudience(scope: CoroutineScope,
                       private val sessionId: String,
                       private val realtimeMessagingSession: suspend () -> RealtimeMessagingSession) : SharingAudience {

    private val lessonId: MutableSharedFlow<String> = mutablePublishFlow()
    /**
     * Set by the initial-finished and already-shared callbacks and never reset, so every later
     * start republishes the id.
     */
    private var isInitialSharingFinished = false

    init {
        scope.launchAndLogError {
            val session = realtimeMessagingSession()
            val sharedCollabSpace = session.getCollaborationSpace("shared")

            lessonId.filterNotNull().collect { shareId ->
                val lessonNode = sharedCollabSpace.getNode("central/lessonId")
                Timber.d("Sharing with class: \"$shareId\"")
                lessonNode.setValue(shareId)
            }
        }
    }

    override val key = Key

    override fun onInitialSharingIsFinished() {
        isInitialSharingFinished = true
        lessonId.tryEmit(sessionId)
    }

    override fun onSharingIsStopped() {
        // An empty string clears the node rather than leaving the old id in place.
        lessonId.tryEmit("")
    }

    override fun onSharingIsStarted() {
        // Before initial sharing finishes, this does nothing.
        updateLessonIdIfInitialSharingIsFinished(sessionId)
    }

    override fun onLessonAlreadyShared() = onInitialSharingIsFinished()

    private fun updateLessonIdIfInitialSharingIsFinished(value: String) {
        if (isInitialSharingFinished) {
            lessonId.tryEmit(value)
        }
    }

    companion object Key : SharingAudience.Key

}
