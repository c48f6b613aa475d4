package com.norletor.iqplayer.analytics.domain

// Video Insertion Not Inserted Reasons
enum class VideoContentNotInsertedReason {
    /**
     * Passed to trackVideoContentNotInserted to tell failure from user cancellation.
     */
    FAILED,
    CANCELLED
}
