/*
 * Holds the current video id in a state flow, where an empty id means nothing plays, and exposes
 * isPlaying as a boolean derived from that id.
 */
package com.norletor.iqplayer.youtube.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class VideoPlayback {
    private val _videoId = MutableStateFlow(NO_VIDEO_ID)
    val videoId: Flow<String> = _videoId

    val isPlaying  = videoId
        .map { it != NO_VIDEO_ID }
        .distinctUntilChanged()

    fun playVideo(videoId: String) {
        _videoId.value = videoId
    }

    fun stopVideo() {
        _videoId.value = NO_VIDEO_ID
    }

    companion object {
        const val NO_VIDEO_ID: String = ""
    }
}
