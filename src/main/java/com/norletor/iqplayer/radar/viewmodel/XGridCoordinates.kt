/*
 * Maps a viewport to its horizontal edges, left first, then right.
 */
package com.norletor.iqplayer.radar.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect

internal val XGridCoordinates = { viewport: SimpleRect ->
    listOf(
        viewport.left,
        viewport.right
    )
}
