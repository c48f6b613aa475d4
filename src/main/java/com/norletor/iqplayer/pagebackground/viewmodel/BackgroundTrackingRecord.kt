package com.norletor.iqplayer.pagebackground.viewmodel

import com.norletor.iqplayer.analytics.domain.PageBackgroundSource
import com.norletor.iqplayer.analytics.domain.PageBackgroundType

/**
 * Holds information needed to make the background analytics tracking.
 */
data class BackgroundTrackingRecord(
    val pageBackgroundSource: PageBackgroundSource,
    val pageBackgroundType: PageBackgroundType
)
