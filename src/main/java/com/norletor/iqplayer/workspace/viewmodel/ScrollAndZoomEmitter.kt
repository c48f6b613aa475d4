/*
 * Turns a canvas reset, page bounds and an indexed viewport into one scroll-and-zoom value for the
 * downstream collector, using a shared index reference to tell whether the viewport changed.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import kotlin.collections.IndexedValue
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

private class ScrollAndZoomEmitter(
    private val downstream: FlowCollector<HtmlScrollAndZoom>,
    private val viewModel: HtmlWidgetsViewModel,
    private val lastViewportIndex: Ref.IntRef
) {

    suspend operator fun invoke(
        transform: CanvasTransformEvent.Reset,
        bounds: SimpleRect,
        viewport: IndexedValue<SimpleRect>
    ) {
        // A new viewport index means the viewport itself changed since the last emission
        val event = viewModel.calculateScrollAndZoom(
            transform,
            bounds,
            (lastViewportIndex.element != viewport.index)
        )
        downstream.emit(event)

        // Updated after emitting; e.g. with last index 3, index 4 gives true and stores 4, and a
        // repeat with 4 gives false.
        lastViewportIndex.element = viewport.index
    }

}
