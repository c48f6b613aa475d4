package com.norletor.iqplayer.analytics.domain

// Lab content types
enum class LabContentType {
    /**
     * The only lab content type; passed to trackLabContentAdded.
     */
    SHOUT_IT_OUT
}
