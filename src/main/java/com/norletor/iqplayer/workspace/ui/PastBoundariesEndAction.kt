/*
 * Stateless action that tells the radar view model a past-boundaries change has ended.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.radar.viewmodel.RadarViewModel

internal object PastBoundariesEndAction : (RadarViewModel) -> Unit {
    override fun invoke(
        radarViewModel: RadarViewModel
    ) {
        radarViewModel.onPastBoundariesChangeEnd()
    }
}
