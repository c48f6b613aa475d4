/*
 * Reads an arc annotation's center, radii, start angle, sweep, pen and line style from its data,
 * each through required. Its points are built lazily: the arc's two end points plus any ellipse
 * axis extremes that isOnArc places inside the angle range.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.plus
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

internal class LppArcAnnotation(data: LppAnnotationData, ancestors: List<LppAnnotation>) :
    LppAnnotation(data, ancestors) {

    private val structure = required(data::structure)
    private val styles = required(data::styles)

    val arcCenter: SimplePoint = required(structure::center)
    val rX: Double = required(structure::rX)
    val rY: Double = required(structure::rY)
    val start: Double = required(structure::start)
    val sweep: Double = required(structure::sweep)

    override val points: List<SimplePoint> by lazy { calculatePoints() }
    val pen: LppPen = required(styles::pen)
    val line: LppLineStyle = required(styles::line)

    // Arc end points plus every axis extreme of the ellipse that lies on the arc.
    private fun calculatePoints(): List<SimplePoint> {
        // Sweep can be negative, so the range is taken from the min and max of start and end:
        // start 1.0 with sweep -0.5 gives 0.5..1.0.
        val end = start + sweep
        val minAngle = min(start, end)
        val maxAngle = max(start, end)

        val p1 = SimplePoint(rX * cos(start), rY * sin(start)) + arcCenter
        val p2 = SimplePoint(rX * cos(end), rY * sin(end)) + arcCenter

        val result = mutableListOf(p1, p2)

        if (isOnArc(0.0, minAngle, maxAngle)) {
            result.add(SimplePoint(arcCenter.x + rX, arcCenter.y))
        }

        if (isOnArc(Math.PI / 2, minAngle, maxAngle)) {
            result.add(SimplePoint(arcCenter.x, arcCenter.y + rY))
        }

        if (isOnArc(Math.PI, minAngle, maxAngle)) {
            result.add(SimplePoint(arcCenter.x - rX, arcCenter.y))
        }

        if (isOnArc(-Math.PI / 2, minAngle, maxAngle)) {
            result.add(SimplePoint(arcCenter.x, arcCenter.y - rY))
        }

        return result
    }
}

/**
 * Wraps any angle, including a negative one, into [0, 2π): -π/2 becomes 3π/2.
 */
private fun normalizeWithin2Pi(angle: Double): Double =
    angle - floor(angle / (2 * Math.PI)) * (2 * Math.PI)

/**
 * A span of 2π or more holds every angle; otherwise both offsets from minAngle are wrapped, so
 * angle 0 in the range 3π/2..5π/2 gives π/2 ≤ π and lies on the arc.
 */
internal fun isOnArc(angle: Double, minAngle: Double, maxAngle: Double): Boolean =
    maxAngle - minAngle >= 2 * Math.PI ||
        normalizeWithin2Pi(angle - minAngle) <= normalizeWithin2Pi(maxAngle - minAngle)
