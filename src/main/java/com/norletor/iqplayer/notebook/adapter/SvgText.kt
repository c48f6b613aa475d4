/*
 * Holds rotated XML content with a size multiplier and per-axis inversion flags.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgText(
    val rotation: SvgRotation,
    val xmlContentSizeMultiplier: Double,
    val invertX: Boolean,
    val invertY: Boolean,
    val xmlContent: String
)
