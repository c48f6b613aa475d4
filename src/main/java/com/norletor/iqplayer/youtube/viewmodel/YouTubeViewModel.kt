/*
 * Turns the playback's wrapped video id into a plain id, a player page path and a visibility flow
 * for the UI. It also holds an error state that the UI reports into and that closeWidget clears.
 * Each newly unwrapped id resets that error to NONE.
 */
package com.norletor.iqplayer.youtube.viewmodel

import com.norletor.iqplayer.util.json.moshiReflection
import com.norletor.iqplayer.youtube.domain.VideoPlayback

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class YouTubeViewModel(private val playVideo: VideoPlayback) {

    companion object {
        const val BLANK_PAGE = "about:blank"
    }

    /**
     * Each emitted value is decoded as a JSON string; null or an undecodable value becomes empty,
     * which selects BLANK_PAGE below.
     */
    val videoId: Flow<String> = playVideo.videoId.map { extractVideoIdOrEmpty(it) }

    // A non-empty video id loads the bundled player page, otherwise a blank page
    private val playerContentUrl = videoId.map {
        if (it.isNotEmpty())
            "youtube_player/youtube_player.html"
        else
            BLANK_PAGE
    }

    val isVisible: Flow<Boolean> = playVideo.isPlaying

    private val moshiStringAdapter = moshiReflection.adapter(String::class.java)
    private val _youTubeError = MutableStateFlow(YouTubeError.NONE)

    val youTubeError: Flow<YouTubeError> = _youTubeError

    fun getPlayerContentUrl(): Flow<String> = playerContentUrl

    fun signalConnectionError() {
        _youTubeError.value = YouTubeError.CONNECTION
    }

    fun signalInternalError() {
        _youTubeError.value = YouTubeError.INTERNAL
    }

    /**
     * Clears the error first so that the warning hides, then stops playback on the domain side.
     */
    fun closeWidget() {
        _youTubeError.value = YouTubeError.NONE
        playVideo.stopVideo()
    }

    /**
     * For example, the JSON text "abc" with its quotes decodes to abc, and anything that throws
     * while decoding becomes empty.
     */
    private fun extractVideoIdOrEmpty(wrappedVideoId: String?): String {
        return try {
            _youTubeError.value = YouTubeError.NONE
            if (wrappedVideoId != null)
                moshiStringAdapter.fromJson(wrappedVideoId).orEmpty()
            else
                ""
        } catch (e: Exception) {
            ""
        }
    }
}
