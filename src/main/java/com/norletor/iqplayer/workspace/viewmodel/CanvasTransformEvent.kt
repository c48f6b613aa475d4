/*
 * Sealed cases for canvas transform requests; each carries a zoom, an offset and a completion
 * callback.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimplePoint

sealed class CanvasTransformEvent {
    /**
     * Zoom and offset are relative values.
     */
    data class Update(
        val relativeZoom: Double,
        val relativeOffset: SimplePoint,
        val onFinished: () -> Unit,
    ) : CanvasTransformEvent()
    /**
     * Zoom and offset are absolute.
     */
    data class Reset(
        val absoluteZoom: Double,
        val absoluteOffset: SimplePoint,
        val onFinished: () -> Unit,
    ) : CanvasTransformEvent()
}
