/*
 * Holds a screen shade's rectangle and its color as an Int.
 */
package com.norletor.iqplayer.lpp3.serialization

import com.norletor.iqplayer.util.math.SimpleRect

data class ScreenShade(
    val rect: SimpleRect,
    val color: Int
)
