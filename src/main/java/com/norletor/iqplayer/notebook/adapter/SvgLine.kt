/*
 * Holds a segment from (x1, y1) to (x2, y2); any stroke field left out defaults to width 0.0,
 * color 0, "Miter" linecap and no markers.
 */
package com.norletor.iqplayer.notebook.adapter

internal data class SvgLine(
    val x1: Double,
    val y1: Double,
    val x2: Double,
    val y2: Double,
    val strokeWidth: Double = 0.0,
    val strokeColor: Int = 0,
    val strokeLinecap: String = "Miter",
    val markerStart: SvgMarker? = null,
    val markerEnd: SvgMarker? = null
)
