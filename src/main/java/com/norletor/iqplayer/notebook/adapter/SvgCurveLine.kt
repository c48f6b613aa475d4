package com.norletor.iqplayer.notebook.adapter

/**
 * Represents a 2D curved line in SVG space, described as an SVG elliptical arc
 * from [startPoint] to [endPoint].
 */
data class SvgCurveLine(
    val rotation: SvgRotation,

    /** Start point of the line. */
    val startPoint: SvgPoint,

    /** End point of the line. */
    val endPoint: SvgPoint,

    /** x-axis radius of the containing ellipse. */
    val radiusX: Double,

    /** y-axis radius of the containing ellipse */
    val radiusY: Double,

    /**
     * Determines whether the longer arc (1) or the shorter arc (0) should be drawn to connect
     * the starting and ending points.
     */
    val largeArcFlag: Int,

    /** SVG sweep flag of the arc, selecting the direction in which the line is drawn. */
    val sweepFlag: Int,
)
