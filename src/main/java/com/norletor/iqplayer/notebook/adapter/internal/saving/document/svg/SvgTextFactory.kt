/*
 * Turns a text annotation into an SVG text element that holds the annotation's text unchanged. The
 * text is sized by the horizontal absolute scale and flagged for inversion on each axis.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppTextAnnotation
import com.norletor.iqplayer.util.math.SimplePoint

/**
 * An [SvgFactoryBase] for creating [LppTextAnnotation].
 */
internal class SvgTextFactory(
    annotation: LppTextAnnotation, svgIdProvider: (annotation: LppAnnotation) -> String
) : SvgFactoryBase<LppTextAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.points

    /**
     * With scale (-2.0, 1.0), invertX is true and invertY is false; a scale of exactly 0.0 counts
     * as not inverted.
     */
    override fun create(): SvgAnnotation = SvgAnnotation.SvgText(
        common = createSvgCommonProperties(),
        rotation = createSvgRotation(),
        xmlContentSizeMultiplier = absScale.x,
        invertX = scale.x < 0.0,
        invertY = scale.y < 0.0,
        xmlContent = annotation.text
    )

}
