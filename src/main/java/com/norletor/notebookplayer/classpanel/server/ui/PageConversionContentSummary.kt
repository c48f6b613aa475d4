package com.norletor.notebookplayer.classpanel.server.ui

/**
 * Enum class used to track a summary content type on a page.
 */
enum class PageConversionContentSummary {
    UNKNOWN,
    DISABLED,  // Non-interactive (ex. textboxes)

    CONTENT,  // Passive content (ex. images)
    INDIVIDUAL_ACTIVITY,  // Individual activities (ex. Quiz)
    COLLABORATIVE_ACTIVITY,  // Collaborative activities
    YOUTUBE_VIDEO
}
