/*
 * Turns an ink annotation into an SVG stroke. Points are mapped through the factory's transform,
 * and the pen width is multiplied by the horizontal absolute scale. The per-point thickness
 * adjustment string and its multiplier are passed through unchanged.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgStrokeType
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppInkAnnotation
import com.norletor.iqplayer.util.math.SimplePoint

/**
 * An [SvgFactoryBase] for creating [LppInkAnnotation].
 */
internal class SvgStrokeFactory(
    annotation: LppInkAnnotation, svgIdProvider: (annotation: LppAnnotation) -> String
) : SvgFactoryBase<LppInkAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.points

    override fun create(): SvgAnnotation {
        val pen = annotation.pen.stroke
        // A missing highlighter flag counts as false.
        val isHighlighter = annotation.pen.isHighlighter ?: false
        // A type such as CalligraphicPen gives true; a null type gives false.
        val isCalligraphic = annotation.type?.startsWith("Calligraphic") ?: false

        // Highlighter wins over calligraphy, so a calligraphic highlighter becomes HIGHLIGHTER. A
        // width of 2.0 with absScale.x of 1.5 gives a strokeWidth of 3.0.
        return SvgAnnotation.SvgStroke(
            common = createSvgCommonProperties(),
            rotation = createSvgRotation(),
            points = points.map { p -> transform(p).toSvg() },
            strokeWidth = annotation.pen.width * absScale.x,
            type = if (isHighlighter) SvgStrokeType.HIGHLIGHTER else if (isCalligraphic) SvgStrokeType.CALLIGRAPHY else SvgStrokeType.REGULAR,
            colors = listOf(pen.color),
            pointsRelativeThicknessAdjustmentsString = annotation.pointsRelativeThicknessAdjustmentsString,
            pointsRelativeThicknessAdjustmentMultiplier = annotation.pointsRelativeThicknessAdjustmentsMultiplier
        )
    }
}
