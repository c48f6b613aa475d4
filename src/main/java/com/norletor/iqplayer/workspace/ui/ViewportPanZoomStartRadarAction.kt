/*
 * A stateless singleton that marks the radar view model as panning when a viewport pan begins.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.radar.viewmodel.RadarViewModel

internal object ViewportPanZoomStartRadarAction : (RadarViewModel) -> Unit {
    override fun invoke(it: RadarViewModel) {
        it.setPanning(true)
    }
}
