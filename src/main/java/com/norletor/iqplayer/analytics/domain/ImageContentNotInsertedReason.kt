package com.norletor.iqplayer.analytics.domain

// Image Insertion Not Inserted Reasons
enum class ImageContentNotInsertedReason {
    /**
     * Passed to trackImageContentNotInserted to tell failure from user cancellation.
     */
    FAILED,
    CANCELLED
}
