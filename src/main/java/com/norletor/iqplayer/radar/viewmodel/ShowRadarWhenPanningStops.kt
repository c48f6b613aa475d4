/*
 * Hides the radar, then runs RadarVisibilityDelay's invoke for each isPanning value, cancelling
 * the previous run when a newer value arrives.
 */
package com.norletor.iqplayer.radar.viewmodel

import java.util.UUID

import kotlinx.coroutines.flow.collectLatest

internal suspend fun RadarViewModel.showRadarWhenPanningStops(
    pageId: UUID
) {
    _isRadarVisible.value = false
    isPanning
        .collectLatest(
            RadarVisibilityDelay(this)::invoke
        )
}
