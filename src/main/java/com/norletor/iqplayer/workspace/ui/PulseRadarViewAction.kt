/*
 * A stateless singleton action that tells a radar view model to pulse its view.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.radar.viewmodel.RadarViewModel

internal object PulseRadarViewAction : (RadarViewModel) -> Unit {
    override operator fun invoke(it: RadarViewModel) = it.pulseRadarView()
}
