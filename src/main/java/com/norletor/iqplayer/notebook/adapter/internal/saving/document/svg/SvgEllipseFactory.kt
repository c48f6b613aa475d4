/*
 * Builds an SVG ellipse from an ellipse annotation. The center is mapped with the accumulated
 * rotation undone, and createSvgRotation supplies that turn. The radii are multiplied by absScale
 * and wrapped in abs, so a mirrored, negative scale still gives positive radii.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppEllipseAnnotation
import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.math.abs

internal class SvgEllipseFactory(
        annotation: LppEllipseAnnotation,
        svgIdProvider: (LppAnnotation) -> String
) : SvgFactoryBase<LppEllipseAnnotation>(
        annotation,
        svgIdProvider
) {
    /**
     * These points feed bounds, so the rotation pivot is the center of their bounding rect.
     */
    override val points: List<SimplePoint> = annotation.points

    override fun create(): SvgAnnotation = SvgAnnotation.SvgEllipse(
            common = createSvgCommonProperties(),
            rotation = createSvgRotation(),
            centerPoint = transform(annotation.center).toSvg(),
            radiusX = abs(annotation.radius.x * absScale.x),
            radiusY = abs(annotation.radius.y * absScale.y),
            strokeWidth = annotation.pen.width,
            strokeColor = annotation.pen.stroke.color,
            fillColor = annotation.fill.color
    )
}
