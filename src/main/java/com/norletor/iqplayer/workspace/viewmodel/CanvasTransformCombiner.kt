package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.plus

/**
 * Merger of a [CanvasTransformEvent.Reset] and a [CanvasTransformEvent] producing a new [CanvasTransformEvent.Reset].
 */
internal object CanvasTransformCombiner {

    /**
     * Combines the accumulated [CanvasTransformEvent.Reset] with the next event.
     *
     * If the given event is a [CanvasTransformEvent.Reset], it will be returned as-is.
     * If the given event is a [CanvasTransformEvent.Update], its relative values are applied to the accumulated reset.
     *
     * @param reset the accumulated absolute transform of the canvas.
     * @param event the next transform event.
     *
     * @return the new accumulated absolute transform.
     */
    suspend fun combine(
        reset: CanvasTransformEvent.Reset,
        event: CanvasTransformEvent
    ): CanvasTransformEvent.Reset =
        when (event) {
            is CanvasTransformEvent.Update -> CanvasTransformEvent.Reset(
                absoluteZoom = reset.absoluteZoom * event.relativeZoom,
                absoluteOffset = reset.absoluteOffset + event.relativeOffset,
                onFinished = event.onFinished
            )

            is CanvasTransformEvent.Reset -> event
        }
}
