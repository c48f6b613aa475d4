/*
 * Converts a pattern-pen annotation into an SVG stroke and either adds it to the page or updates
 * the existing one. Annotation parts are read lazily on first use. invoke runs update, which works
 * in order: it picks the stroke type from the pen pattern, maps the width, transforms the ink
 * points, builds the stroke, then adds or updates depending on svgId.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgStroke
import com.norletor.iqplayer.notebook.adapter.SvgStrokeType
import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.math.roundToInt

internal class LppPatternPenUpdate(context: LppUpdateContext) : LppUpdate(context) {
    private val structure by lazy { lppAnnotation::structure.force() }
    private val styles by lazy { lppAnnotation::styles.force() }
    private val inkPoints by lazy { structure::inkPoints.force() }
    /**
     * Falls back to 1.0 when no thickness scaler is set, leaving widths unchanged.
     */
    private val scaler: Double by lazy { styles.thicknessScaler ?: 1.0 }
    private val pen by lazy { styles::pen.force() }
    private val penPattern by lazy { styles::penPattern.force() }

    override fun invoke() = update()

    /**
     * Returns the raw ink points, without the transform that update applies.
     */
    override fun listPointsForRst(): List<SimplePoint> = inkPoints.toPoints()

    private fun update() {
        context
        with(pen) {
            // The width is rounded before lookup. For example, 13.4 becomes 13 and maps to 6.0,
            // while 12 has no entry and throws.
            val svgWidth = if (strokeType != SvgStrokeType.PAINTBRUSH) {
                // Non-paintbrush pens only support a fixed set of widths, mapped to SVG widths.
                nonPaintbrushSvgWidthByImageSize[width.roundToInt()]
                    ?: throw LppException("Invalid pen width '$width' in $lppId")
            } else {
                width
            }
            val svgRotation = svgRotation
            val svgPoints = inkPoints.toPoints()
                .map { it.transformWithoutSvgRotation().toSvg() }
            // The width multiplies three factors, for example 6.0 * 1.0 * 2.0 = 12.0.
            val svgStroke = SvgStroke(
                svgRotation,
                svgPoints,
                svgWidth * scaler * combinedAbsScaleX,
                strokeType,
                listOf(stroke.color)
            )
            
            svgStroke.let {
                // Paintbrush strokes use the unscaled pen width throughout.
                if (strokeType == SvgStrokeType.PAINTBRUSH)
                    // This overrides the scaled width above, so scaler and combinedAbsScaleX have
                    // no effect here.
                    it.copy(width = width, strokeWidthX = width, strokeWidthY = width)
                else
                    it
            }.let {
                // A null svgId means no SVG exists yet, so the stroke is added rather than
                // updated.
                if (svgId == null) {
                    addSvg(SvgPageEditor::addStroke, it)
                } else {
                    updateSvg(SvgPageEditor::updateStroke, it)
                }
            }
        }
    }

    /**
     * Evaluated on each access, and any unlisted pattern type throws.
     */
    private val strokeType: SvgStrokeType
        get() = with(penPattern) {
            when (type) {
                "Crayon" -> SvgStrokeType.CRAYON
                "RadialGradient" -> SvgStrokeType.RADIAL_GRADIENT
                "Paintbrush" -> SvgStrokeType.PAINTBRUSH
                else -> throw LppException("Unexpected value '$type' at \$.styles.penPattern.type")
            }
        }

    private val nonPaintbrushSvgWidthByImageSize = mapOf(
            8 to 1.0,
            10 to 2.0,
            11 to 3.0,
            13 to 6.0,
            14 to 10.0,
            17 to 15.0,
            21 to 21.0,
            24 to 28.0
    )
}
