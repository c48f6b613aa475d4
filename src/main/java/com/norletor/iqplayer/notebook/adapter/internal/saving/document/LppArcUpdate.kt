/*
 * Builds the SVG arc record for an elliptical arc annotation and passes it to the page editor.
 * Center, radii and angles are read lazily from the annotation's structure, so they are first
 * evaluated when invoke runs updateSvgArc. The arc's endpoints, plus each axis extreme it passes
 * through, are transformed and boxed to give the SVG frame.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgArc
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.plus
import kotlin.math.PI
import kotlin.math.absoluteValue
import kotlin.math.cos
import kotlin.math.sin

internal class LppArcUpdate(context: LppUpdateContext) : LppUpdate(context) {
    private val structure by lazy { force(lppAnnotation::structure) as LppStructure }
    private val center by lazy { force(structure::center) as SimplePoint }
    private val rX by lazy { force(structure::rX) as Double }
    private val rY by lazy { force(structure::rY) as Double }
    private val start by lazy { (force(structure::start) as Number).toDouble() }
    private val sweep by lazy { (force(structure::sweep) as Number).toDouble() }

    override fun invoke() {
        updateSvgArc()
    }

    /**
     * Subtracts whole turns to map any angle into [0, 2π), so −π/2 becomes 3π/2 and 5π/2 becomes
     * π/2.
     */
    private fun normalizeWithin2Pi(value: Double): Double {
        return value - Math.floor(value / (Math.PI * 2)) * (Math.PI * 2)
    }

    override fun listPointsForRst(): List<SimplePoint> {
        val end = start + sweep
        // Ordering the two angles lets a negative sweep cover the same span, measured
        // counterclockwise from the smaller angle.
        val startNorm = start.coerceAtMost(end)
        val endNorm = start.coerceAtLeast(end)
        // Add the axis extremes of the ellipse that lie on the arc
        return mutableListOf(
            SimplePoint(rX * cos(start), rY * sin(start)) + center,
            SimplePoint(rX * cos(end), rY * sin(end)) + center
        ).apply {
            // An extreme lies on the arc when its wrapped offset from startNorm is no larger than
            // the span. With start 0 and sweep π/2, the +rX and +rY points are added, but the π
            // and −π/2 points (offsets π and 3π/2) are not.
            if (normalizeWithin2Pi(0.0 - startNorm) <= normalizeWithin2Pi(endNorm - startNorm)) {
                add(SimplePoint(center.x + rX, center.y))
            }
            if (normalizeWithin2Pi(PI / 2 - startNorm) <= normalizeWithin2Pi(endNorm - startNorm)) {
                add(SimplePoint(center.x, center.y + rY))
            }
            if (normalizeWithin2Pi(PI - startNorm) <= normalizeWithin2Pi(endNorm - startNorm)) {
                add(SimplePoint(center.x - rX, center.y))
            }
            if (normalizeWithin2Pi(-PI / 2 - startNorm) <= normalizeWithin2Pi(endNorm - startNorm)) {
                add(SimplePoint(center.x, center.y - rY))
            }
        }
    }

    /**
     * Adding the center makes the SVG bounding box cover it too.
     */
    override fun listPointsForSvg() = listPointsForRst() + center

    private fun updateSvgArc() {
        val origin = SimplePoint(center.x - rX, center.y - rY).transformWithoutSvgRotation()
        val boundingRect =
            listPointsForSvg().map { it.transformWithoutSvgRotation() }.calculateBoundingRect()
        // Passes the full diameters scaled by the absolute scale factors, vertical first, then the
        // box's width, height, left and top.
        val arc = SvgArc(
            svgRotation,
            (rY * 2 * combinedAbsScaleY).absoluteValue,
            (rX * 2 * combinedAbsScaleX).absoluteValue,
            origin.x,
            origin.y,
            boundingRect.right - boundingRect.left,
            boundingRect.bottom - boundingRect.top,
            boundingRect.left,
            boundingRect.top,
        )
        updateSvg(SvgPageEditor::updateArc, arc)
    }

}
