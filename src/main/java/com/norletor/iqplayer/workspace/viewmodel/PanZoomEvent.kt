package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect

/**
 * Pan/zoom gesture event with the resulting viewport rect.
 */
data class PanZoomEvent(
    val isEcho: Boolean,
    val type: PanZoomEventType,
    val viewportRect: SimpleRect
)
