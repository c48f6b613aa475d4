package com.norletor.iqplayer.analytics.domain

// Content Insertion Methods
enum class ContentInsertionMethod {
    /**
     * Default insertion method for image and video insertion tracking calls.
     */
    TAP,
    DRAG_AND_DROP
}
