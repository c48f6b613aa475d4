package com.norletor.iqplayer.workspace.ui

import android.graphics.Region

/**
 * The two Region objects are stored as given, not copied, so later changes to either one show
 * through here.
 */
private class TouchRegion(
    val keyboardSupportRegion: Region,
    val penSupportRegion: Region
)
