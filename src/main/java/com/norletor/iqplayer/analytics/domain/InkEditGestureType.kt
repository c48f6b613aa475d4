package com.norletor.iqplayer.analytics.domain

// Enum for Ink Text Edit Gestures
enum class InkEditGestureType {
    /**
     * Passed to trackInkTextEditGesturePerformed to name the performed edit gesture.
     */
    DELETE_TEXT,
    INSERT_TEXT,
    INSERT_SPACE
}
