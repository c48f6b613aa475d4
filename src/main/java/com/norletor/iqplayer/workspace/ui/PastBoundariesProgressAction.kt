/*
 * Reports past-boundaries progress to the radar view model as a whole percentage.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.radar.viewmodel.RadarViewModel
import kotlin.math.roundToInt

internal class PastBoundariesProgressAction(
    private val progress: Float
) : (RadarViewModel) -> Unit {
    override fun invoke(
        radarViewModel: RadarViewModel
    ) {
        // The fraction is scaled and rounded, for example 0.426f becomes 43.
        radarViewModel.setProgress((progress * 100).roundToInt())
    }
}
