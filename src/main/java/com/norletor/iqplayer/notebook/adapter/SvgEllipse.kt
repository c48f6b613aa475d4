package com.norletor.iqplayer.notebook.adapter

/**
 * Represents a **2D** ellipse in SVG space.
 */
data class SvgEllipse(
    val rotation: SvgRotation,
    /** Center point of the ellipse. */
    val centerPoint: SvgPoint,
    /** x-axis radius. */
    val radiusX: Double,
    /** y-axis radius. */
    val radiusY: Double,
    /** Line thickness of the stroke. */
    val strokeWidth: Double = 0.0,
    /** The color of the line as an Int. */
    val strokeColor: Int = 0,
    /** The fill color as a string. */
    val fillColor: String = "",
)
