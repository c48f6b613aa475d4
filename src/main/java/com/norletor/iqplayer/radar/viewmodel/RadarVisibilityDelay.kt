package com.norletor.iqplayer.radar.viewmodel

import kotlinx.coroutines.delay

class RadarVisibilityDelay(
    private val model: RadarViewModel
) {

    // When not panning, wait 3 seconds; the radar then stays visible only while pulsing.
    suspend operator fun invoke(isPanning: Boolean) {
        if (!isPanning) delay(3_000)
        // isPulsing is read after the delay, so its value then decides visibility.
        model._isRadarVisible.value = if (isPanning || model.isPulsing) true else false
    }
}
