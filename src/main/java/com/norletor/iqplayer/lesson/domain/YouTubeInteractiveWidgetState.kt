/*
 * Lists the playback states that a YouTube interactive widget can report.
 */
package com.norletor.iqplayer.lesson.domain

enum class YouTubeInteractiveWidgetState {
  UNSTARTED,
  ENDED,
  PLAYING,
  PAUSED,
  BUFFERING,
  VIDEO_CUED,
}
