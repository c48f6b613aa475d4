/*
 * These are the error states of the video widget; NONE means no warning shows.
 */
package com.norletor.iqplayer.youtube.viewmodel

internal enum class YouTubeError {
    NONE,
    CONNECTION,
    INTERNAL
}
