/*
 * Turns a pattern-pen annotation into an SVG stroke whose type comes from the pattern name. Each
 * point is mapped through the factory's transform and toSvg, and the pen colour becomes a
 * one-element colour list. Only a paintbrush stroke gets an image size.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgStrokeType
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppPatternPenAnnotation
import com.norletor.iqplayer.util.math.SimplePoint

/**
 * An [SvgFactoryBase] for creating [LppPatternPenAnnotation].
 */
internal class SvgPatternPenFactory(
    annotation: LppPatternPenAnnotation, svgIdProvider: (annotation: LppAnnotation) -> String
) : SvgFactoryBase<LppPatternPenAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.points

    /**
     * Matching is exact and case-sensitive, so a name like paintbrush throws SvgUnknownPattern
     * before any property is built.
     */
    override fun create(): SvgAnnotation {
        // Unknown pattern types are rejected.
        val type = when (annotation.pattern.type) {
            "Paintbrush" -> SvgStrokeType.PAINTBRUSH
            "RadialGradient" -> SvgStrokeType.RADIAL_GRADIENT
            "Crayon" -> SvgStrokeType.CRAYON
            else -> throw SvgUnknownPattern(annotation.pattern.type)
        }

        // The image is a square whose side is the pen width. A Paintbrush pen of width 4.0 gives
        // 4.0 by 4.0, while Crayon or RadialGradient gives 0.0 by 0.0.
        return SvgAnnotation.SvgStroke(
            common = createSvgCommonProperties(),
            rotation = createSvgRotation(),
            points = annotation.points.map { p -> transform(p).toSvg() },
            strokeWidth = annotation.pen.width,
            type = type,
            colors = listOf(annotation.pen.stroke.color),
            imageWidth = if (type == SvgStrokeType.PAINTBRUSH) annotation.pen.width else 0.0,
            imageHeight = if (type == SvgStrokeType.PAINTBRUSH) annotation.pen.width else 0.0
        )
    }
}
