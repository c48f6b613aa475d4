/*
 * Holds a rotated path as an ordered list of command points, with stroke width, integer stroke
 * color and string fill color.
 */
package com.norletor.iqplayer.notebook.adapter

internal data class SvgPath(
    val rotation: SvgRotation,
    val commandPoints: List<SvgCommandPoint>,
    val strokeWidth: Double = 0.0,
    val strokeColor: Int = 0,
    val fillColor: String = ""
)
