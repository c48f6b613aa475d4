/*
 * Holds one stroke's rotated points, width and type; colors, data and image sizes default to empty
 * or zero when omitted.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgStroke(
    val rotation: SvgRotation,
    val points: List<SvgPoint>,
    val strokeWidth: Double,
    val type: SvgStrokeType,
    val colors: List<Int> = emptyList(),
    val data: String = "",
    val imageWidth: Double = 0.0,
    val imageHeight: Double = 0.0
)
