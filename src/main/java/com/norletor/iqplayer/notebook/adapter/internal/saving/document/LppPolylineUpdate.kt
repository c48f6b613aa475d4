/*
 * Builds an SVG stroke from an annotation's ink polyline and adds it to the page or updates the
 * existing one. invoke() transforms each point without the SVG rotation, which travels separately
 * on the stroke, then scales the pen width and picks a stroke type.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgStroke
import com.norletor.iqplayer.notebook.adapter.SvgStrokeType
import com.norletor.iqplayer.util.math.SimplePoint

@Suppress("PrivatePropertyName")
internal class LppPolylineUpdate(context: LppUpdateContext) : LppUpdate(context) {

    private val structure by lazy { lppAnnotation::structure.force() }
    private val styles by lazy { lppAnnotation::styles.force() }
    private val inkPoints by lazy { structure::inkPoints.force() }

    private val pen by lazy { styles::pen.force() }
    private val penType by lazy { styles.penType }

    /**
     * Returns the raw ink points, without the transform that invoke applies.
     */
    override fun listPointsForRst(): List<SimplePoint> {
        return inkPoints.toPoints()
    }

    override fun invoke() {
        val color = pen.stroke
        val isHightlighter = pen.isHighlighter ?: false
        // Missing highlighter or pen-type values count as false.
        val isCalligraphic = penType?.startsWith("Calligraphic") ?: false

        val simplePoints = inkPoints.toPoints()
        val svgPoints = simplePoints.map { point ->
            val changedPoint = transformWithoutSvgRotation(point)
            return@map changedPoint.toSvg()
        }

        // Only the horizontal scale applies: pen width 2 at scale 1.5 gives 3.
        val width = pen.width * combinedAbsScaleX

        // Highlighter wins over calligraphy when both are set.
        val type: SvgStrokeType
        if (isHightlighter) {
            type = SvgStrokeType.HIGHLIGHTER
        } else if (isCalligraphic) {
            type = SvgStrokeType.CALLIGRAPHY
        } else {
            type = SvgStrokeType.REGULAR
        }

        val svgStroke = SvgStroke(
            rotation = svgRotation,
            points = svgPoints,
            width = width,
            type = type,
            colors = listOf(color.color)
        )

        // A null svgId means nothing is on the page yet, so the stroke is added.
        if (svgId == null) {
            addSvg(SvgPageEditor::addStroke, svgStroke)
        } else {
            updateSvg(SvgPageEditor::updateStroke, svgStroke)
        }
    }

}
