/*
 * Maps a viewport to its vertical edges, top first, then bottom.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect

internal val YGridCoordinates = { viewport: SimpleRect ->
    listOf(
        viewport.top,
        viewport.bottom
    )
}
