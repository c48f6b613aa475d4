@file:JvmName("LppCurveLineAnnotationKt")

package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

/**
 * Generates the points of a curve line: both ends and the curve's top in the middle.
 *
 * @param startX x coordinate of left point margin.
 * @param endX x coordinate of right point margin.
 * @param y y coordinate of both points' margins.
 * @param rY the y-axis offset of the middle point.
 */
internal fun curveLineToPoints(
    startX: Double,
    endX: Double,
    y: Double,
    rY: Double
) = listOf(
    SimplePoint(startX, y),
    SimplePoint(endX, y),
    SimplePoint(
        x = (startX + endX) / 2.0,
        y = y + rY)
)
