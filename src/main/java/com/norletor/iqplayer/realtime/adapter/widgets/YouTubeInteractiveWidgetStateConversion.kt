/*
 * Maps YouTube widget states to Long codes; the code 4 is never produced, and any state without
 * its own branch yields -1.
 */
package com.norletor.iqplayer.realtime.adapter.widgets

import com.norletor.iqplayer.lesson.domain.YouTubeInteractiveWidgetState

fun YouTubeInteractiveWidgetState.toLong(): Long = when (this) {
    YouTubeInteractiveWidgetState.ENDED -> 0L
    YouTubeInteractiveWidgetState.PLAYING -> 1L
    YouTubeInteractiveWidgetState.PAUSED -> 2L
    YouTubeInteractiveWidgetState.BUFFERING -> 3L
    YouTubeInteractiveWidgetState.VIDEO_CUED -> 5L
    else -> -1L
}
