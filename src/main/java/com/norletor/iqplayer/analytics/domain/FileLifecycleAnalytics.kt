/*
 * Records details of an opened lesson file and reports them through Analytics when viewing starts
 * and stops. trackLocalFilePath should run before trackFileViewingStarted, or the start event
 * sends UNKNOWN source and type; page and participant counts build up until the stop event.
 */
package com.norletor.iqplayer.analytics.domain

import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.snapshots
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.onEach
import kotlin.math.max

/**
 * Helper class to track lesson file analytics.
 */
class FileLifecycleAnalytics(
    private val scope: CoroutineScope,
    private val analytics: Analytics,
    private val sharedFilesPathForCurrentUser: String
) {
    private var ongoingPageCount: Long = 0
    private var maximumStudentParticipantCount: Int = 0
    private var type: FileType = FileType.UNKNOWN
    private var source: FileSource = FileSource.UNKNOWN
    private var timestampViewingStarted: Long = 0

    fun trackFileViewingStarted(timestamp: Long) {
        timestampViewingStarted = timestamp
        analytics.trackFileViewingStarted(source, type)
    }

    fun trackFileViewingStopped(timestamp: Long) {
        // Timestamps are in milliseconds, so 5000 to 65500 gives 60 seconds, with integer division
        // dropping the remainder.
        val viewingTimeInSeconds = (timestamp - timestampViewingStarted) / 1000
        analytics.trackFileViewingStopped(viewingTimeInSeconds, ongoingPageCount, maximumStudentParticipantCount)
    }

    fun trackLocalFilePath(localFilePath: String = "") {
        source = when {
            // Checked first, so a path containing the shared folder counts as BOARD even though it
            // is non-empty.
            localFilePath.contains(sharedFilesPathForCurrentUser) -> FileSource.BOARD
            localFilePath.isNotEmpty() -> FileSource.USB
            else -> FileSource.MOBILE
        }

        type = when {
            // Case-insensitive, so .PDF matches too; any other path, including the empty default,
            // counts as NOTEBOOK.
            localFilePath.endsWith(".pdf", true) -> FileType.PDF
            else -> FileType.NOTEBOOK
        }
    }

    fun trackPageCount(lesson: InteractiveLesson) {
        lesson
            .snapshots
            .onEach { ongoingPageCount = it.pages.count().toLong() }
            .launchWithStackIn(scope)
    }

    fun trackStudentParticipantCount(count: Int) {
        // Keeps the peak, so counts 3, 5, 2 leave 5; the stop event does not reset it.
        maximumStudentParticipantCount = max(maximumStudentParticipantCount, count)
    }
}
