/*
 * Resizes the workspace's current canvas viewport to fit a new window bounds. Zoom is bounds
 * height over viewport height. In multi-window mode the width grows or shrinks on one side, chosen
 * by isViewportCloserToRightSideOfScreen. Otherwise the viewport gets DEFAULT_PAGE_BOUNDS'
 * horizontal edges scaled by zoom.
 */
package com.norletor.iqplayer.splitscreen

import android.graphics.Rect

import com.norletor.bindings.whiteboard.IWorkspace
import com.norletor.iqplayer.util.android.toSimpleRect
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.width
import com.norletor.iqplayer.util.ui.DEFAULT_PAGE_BOUNDS

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

fun updateWorkspaceViewport(
    workspace: IWorkspace,
    bounds: Rect,
    inMultiWindowMode: Boolean
): SimpleRect {
    // The viewport is read on Main.immediate and blocks the caller until that read returns.
    val viewport = runBlocking(Dispatchers.Main.immediate) {
        workspace.currentViewportInCanvasCoordinate.get()
    }.toSimpleRect()

    // Example: bounds 800x1000 and a 300x500 viewport give zoom 2, expectedWidth 400 and
    // difference 100.
    val zoom = bounds.height() / viewport.height
    val expectedWidth = bounds.width() / zoom
    val croppedViewport = if (inMultiWindowMode) {
        val difference = expectedWidth - viewport.width

        // Close to the right edge, the left side moves by difference so the right edge stays put;
        // otherwise the right side moves.
        if (isViewportCloserToRightSideOfScreen(viewport, zoom, bounds)) {
            viewport.copy(left = viewport.left - difference)
        } else {
            viewport.copy(right = viewport.right + difference)
        }
    } else {
        val zoomFactor = zoom / 1.8f

        viewport.copy(
            left = DEFAULT_PAGE_BOUNDS.left * zoomFactor,
            right = DEFAULT_PAGE_BOUNDS.right * zoomFactor
        )
    }

    return croppedViewport
}

fun isViewportCloserToRightSideOfScreen(
    viewportRect: SimpleRect,
    zoom: Double,
    screenBounds: Rect,
): Boolean {
    // Both distances use the viewport edges scaled by zoom, and the left edge is negated; ties
    // count as closer to the left.
    val rightDistance = screenBounds.right - (viewportRect.right * zoom)
    val leftDistance = screenBounds.left - (-viewportRect.left * zoom)
    return rightDistance < leftDistance
}
