/*
 * Reads a curve line's start and end x, its baseline y and its middle offset from the required
 * structure, then builds its three points once, at construction.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

/**
 * Annotaion with parameters for curving the separate image line.
 */
internal class LppCurveLineAnnotation(
    data: LppAnnotationData,
    ancestors: List<LppAnnotation>
) : LppAnnotation(data, ancestors) {

    private val structure = required(data::structure)
    val startX : Double = required(structure::startx)
    val endX : Double = required(structure::endx)
    val y : Double = required(structure::y)
    val rY : Double = required(structure::rY)

    override val points = curveLineToPoints(startX, endX, y, rY)
}
