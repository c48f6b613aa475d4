/*
 * Restores a lesson's collaboration space unless a realtime read shows the lesson is already in
 * use. It first checks whether the shared central lessonId equals this lesson, then whether the
 * lesson's version node holds a minVersion; either match returns early. Failed reads count as not
 * in use, so errors lead to a restore attempt, while cancellation still propagates.
 */
package com.norletor.iqplayer.realtime.adapter.lessons

import com.norletor.commonplayer.realtime.database.singleValueChangeEvent
import com.norletor.commonplayer.realtime.messaging.RealtimeMessagingSession
import com.norletor.iqplayer.analytics.adapter.CsLessonAnalytics
import com.norletor.iqplayer.realtime.adapter.RealtimeLessonRestorer

import java.util.concurrent.CancellationException

import timber.log.Timber

internal class CsLessonRestorer(
    private val session: RealtimeMessagingSession,
    private val lessonId: String,
    private val csLessonAnalytics: CsLessonAnalytics?
) : RealtimeLessonRestorer {

    override suspend fun restoreLesson() {
        if (isLessonAlreadyBeingDelivered()) {
            return
        }

        if (isLessonAlreadyBeingEdited()) {
            return
        }

        Timber.d("Restoring lesson: $lessonId")
        csLessonAnalytics?.trackCsLessonRestoreStarted()
        // The lesson id is passed for both arguments. If this call throws, the completion event is
        // not tracked and the exception reaches the caller.
        session.restoreCollaborationSpace(lessonId, lessonId)
        csLessonAnalytics?.trackCsLessonRestoreComplete()
        Timber.d("Lesson successfully restored")
    }

    private suspend fun isLessonAlreadyBeingDelivered(): Boolean {
        return try {
            val lessonIdNode = session
                .getCollaborationSpace("shared")
                .getNode("central")
                .getNode("lessonId")

            val lessonIdValue = lessonIdNode.singleValueChangeEvent()
            val lessonIdBeingDelivered = lessonIdValue.string

            Timber.d("Lesson already being delivered: ${lessonId == lessonIdBeingDelivered}")
            // lessonId is non-null, so a missing value (a null string) never matches and the
            // lesson is treated as not being delivered.
            lessonId == lessonIdBeingDelivered
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            Timber.e(throwable)

            false
        }
    }

    private suspend fun isLessonAlreadyBeingEdited(): Boolean {
        return try {
            val minVersionNode = session
                .getCollaborationSpace(lessonId)
                .getNode("version")
                .getNode("minVersion")

            val minVersionValue = minVersionNode.singleValueChangeEvent()
            val minVersion = minVersionValue.string

            Timber.d("Lesson already being edited: ${minVersion != null}")
            // Any non-null string, even an empty one, counts as being edited.
            minVersion != null
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (throwable: Throwable) {
            Timber.e(throwable)

            false
        }
    }
}
