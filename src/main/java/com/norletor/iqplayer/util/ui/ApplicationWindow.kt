/*
 * Shared layout constants: a default zoom factor, default page bounds and a larger size.
 */
package com.norletor.iqplayer.util.ui

import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect

const val DEFAULT_ZOOM = 1.8f

val DEFAULT_PAGE_BOUNDS = SimpleRect(
    left = -133.33,
    top = 0.0,
    right = 933.33,
    bottom = 600.0
)

val MORE_SPACE_SIZE = SimplePoint(3200.0, 1800.0)
