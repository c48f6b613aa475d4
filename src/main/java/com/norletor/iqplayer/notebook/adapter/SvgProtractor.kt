/*
 * Holds a rotated protractor's box as x, y, width and height, plus an integer semiCircle value.
 */
package com.norletor.iqplayer.notebook.adapter

internal data class SvgProtractor(
    val rotation: SvgRotation,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val semiCircle: Int
)
