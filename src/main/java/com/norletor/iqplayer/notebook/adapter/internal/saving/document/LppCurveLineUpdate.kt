/*
 * Turns a curve annotation's structure into an SVG elliptical arc and writes it to the page.
 * invoke maps both endpoints through the transform without SVG rotation and scales the radii by
 * the combined absolute scales. It then takes the arc flags from the span direction and the sign
 * of rY, and adds or updates the arc through the page editor. listPointsForRst supplies the
 * endpoints and the mid-span point offset by rY.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgCurveLine
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgPoint
import com.norletor.iqplayer.notebook.adapter.SvgRotation
import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.math.abs

class LppCurveLineUpdate(context: LppUpdateContext): LppPathUpdateBase(context) {
    /**
     * Lazy, so each structure value is read once, on first use.
     */
    private val structure by lazy { force(lppAnnotation::structure) as LppStructure }

    private val startx by lazy { (force(structure::startx) as Number).toDouble() }
    private val endx by lazy { (force(structure::endx) as Number).toDouble() }
    private val y by lazy { (force(structure::y) as Number).toDouble() }
    private val rY by lazy { (force(structure::rY) as Number).toDouble() }

    override fun listPointsForRst(): List<SimplePoint> = listOf(
        SimplePoint(startx, y),
        SimplePoint(endx, y),
        SimplePoint((startx + endx) / 2.0, y + rY))

    override fun invoke() {
        val svgRotation: SvgRotation = svgRotation
        val start: SvgPoint = toSvg(transformWithoutSvgRotation(SimplePoint(startx, y)))
        val end: SvgPoint = toSvg(transformWithoutSvgRotation(SimplePoint(endx, y)))
        // Half the horizontal span: startx 10, endx 30, scale 2 gives rx 20.
        val rx = abs((startx - endx) / 2.0 * combinedAbsScaleX)
        val ry = abs(rY * combinedAbsScaleY)
        // The large-arc flag is 1 only when the curve runs left to right.
        val largeArc = (startx < endx).toFlagInt()
        // Sweep is 1 when rY is negative and endx exceeds startx, or when neither holds: startx 0,
        // endx 10, rY -5 gives 1.
        val sweep = ((rY < 0.0) == (endx > startx)).toFlagInt()

        val line = SvgCurveLine(svgRotation, start, end, rx, ry, largeArc, sweep)
        // With no svgId yet, a new curve line is added; otherwise the existing one is updated.
        if (svgId == null) {
            addSvg(SvgPageEditor::addCurveLine, line)
        } else {
            updateSvg(SvgPageEditor::updateCurveLine, line)
        }
    }

    private fun Boolean.toFlagInt(): Int = if (this) 1 else 0
}
