/*
 * Builds an SVG ellipse from the structure, pen and fill values, each read lazily on first use,
 * and either adds it to the page or updates the existing one depending on whether an SVG id
 * exists. The companion's four extreme points also feed the RST point list.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgEllipse
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.math.abs

class LppEllipseUpdate(context: LppUpdateContext) : LppPathUpdateBase(context) {

    private val structure: LppStructure by lazy { lppAnnotation::structure.force() }
    private val center: SimplePoint by lazy { structure::center.force() }
    private val radiusX: Double by lazy { structure::radiusX.force() }
    private val radiusY: Double by lazy { structure::radiusY.force() }
    private val strokeWidth: Double by lazy { pen::width.force() }
    private val strokeColor: Int by lazy { pen::stroke.force().color }
    private val fillColor: String by lazy { fill::color.force() }

    override fun invoke() {
        // Only the center is transformed, without the SVG rotation, which travels separately as
        // rotation. Radii take absolute scales, so mirroring keeps them positive: radiusX 10 at
        // scale -2 gives 20.
        val ellipse = SvgEllipse(
            rotation = svgRotation,
            center = transformWithoutSvgRotation(SimplePoint(center.x, center.y)).toSvg(),
            radiusX = abs(radiusX * combinedAbsScaleX),
            radiusY = abs(radiusY * combinedAbsScaleY),
            strokeWidth = strokeWidth,
            strokeColor = strokeColor,
            fillColor = fillColor
        )
        // A null id means no SVG element exists yet, so one is added; otherwise the existing
        // element is updated.
        if (svgId == null) {
            addSvg(SvgPageEditor::addEllipse, ellipse)
        } else {
            updateSvg(SvgPageEditor::updateEllipse, ellipse)
        }
    }

    override fun listPointsForRst(): List<SimplePoint> = listPointsFromLpp(center, radiusX, radiusY)

    companion object {
        // Returns top, bottom, right and left extremes in that order: center (5,5), radii 2 and 3
        // give (5,8), (5,2), (7,5), (3,5).
        fun listPointsFromLpp(center: SimplePoint, radiusX: Double, radiusY: Double): List<SimplePoint> = listOf(
            SimplePoint(center.x + 0 * radiusX, center.y + 1 * radiusY),
            SimplePoint(center.x + 0 * radiusX, center.y - 1 * radiusY),
            SimplePoint(center.x + 1 * radiusX, center.y + 0 * radiusY),
            SimplePoint(center.x - 1 * radiusX, center.y + 0 * radiusY),
        )
    }
}
