package com.norletor.iqplayer.lesson.domain

/**
 * Information about a YouTube widget.
 *
 * @param videoId The ID of the video being played in the video widget.
 * @param videoTitle The title of the video being played.
 */
data class YouTubeWidgetInfo(
  val videoId: String,
  val videoTitle: String,
)
