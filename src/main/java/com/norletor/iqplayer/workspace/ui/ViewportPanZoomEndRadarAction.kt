/*
 * Finishes a pan on the radar view model and hands it the final viewport rectangle.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.IViewportChangedEventListener
import com.norletor.iqplayer.radar.viewmodel.RadarViewModel
import com.norletor.iqplayer.util.android.toSimpleRect

internal class ViewportPanZoomEndRadarAction(private val args: IViewportChangedEventListener.Args) : (RadarViewModel) -> Unit {
    override fun invoke(it: RadarViewModel) {
        // Clearing the flag here pairs with the start action, which only sets it.
        it.setPanning(false)
        it.setViewport(args.viewportRect.toSimpleRect())
    }
}
