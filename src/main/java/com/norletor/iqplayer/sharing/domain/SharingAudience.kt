package com.norletor.iqplayer.sharing.domain

/**
 *  Receiver of data shared from a Lesson.
 */
interface SharingAudience {
    /**
     * Key for a user-bound LessonSharingState
     */
    interface Key

    /**
     * Key identifying this audience
     */
    val key: Key

    /**
     * Callback to check if specific audience should receive shared data.
     */
    suspend fun isEligibleForSharing(): Boolean {
        // By default every audience receives shared data; override to exclude one.
        return true
    }

    /**
     * Callback that sharing is started.
     */
    fun onSharingIsStarted() {}

    /**
     * Callback to stop receiving data from shared Lesson.
     */
    fun onSharingIsStopped() {}

    /**
     * No-op by default, like the other callbacks; override only those needed.
     */
    fun onLessonAlreadyShared() {}

    /**
     * Callback that indicates that Lesson data are shared to all sharing audiences
     * at the moment it's called.
     */
    fun onInitialSharingIsFinished() {}
}
