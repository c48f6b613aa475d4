/*
 * Stateless action that asks the radar view model to add more space.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.radar.viewmodel.RadarViewModel

internal object ExtendPageAction : (RadarViewModel) -> Unit {
    override fun invoke(
        radarViewModel: RadarViewModel
    ) {
        radarViewModel.addMoreSpace()
    }
}
