/*
 * Builds the SVG arc for an LPP arc annotation. The ellipse's corner and size come from the arc
 * center and radii, passed through transform and absScale. The bounding box is computed from the
 * transformed points, which include the arc center.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.calculateBoundingRect
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppArcAnnotation
import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.math.abs

internal class SvgArcFactory(
    annotation: LppArcAnnotation,
    svgIdProvider: (LppAnnotation) -> String,
) : SvgFactoryBase<LppArcAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.run { points + arcCenter }

    override fun create(): SvgAnnotation {
        // Top-left corner of the full ellipse before transforming: center (50, 40) with rX 20 and
        // rY 10 gives (30, 30).
        val arcCorner = transform(
            SimplePoint(
                x = annotation.arcCenter.x - annotation.rX,
                y = annotation.arcCenter.y - annotation.rY,
            ),
        )

        // A null rectangle from calculateBoundingRect is turned into SvgMissingPoints.
        val boundingBox = calculateBoundingRect(points.map(::transform))
            ?: throw SvgMissingPoints()

        return SvgAnnotation.SvgArc(
            createSvgCommonProperties(),
            createSvgRotation(),
            arcCorner.x,
            arcCorner.y,
            abs(annotation.rX * 2.0 * absScale.x),
            abs(annotation.rY * 2.0 * absScale.y),
            boundingBox.left,
            boundingBox.top,
            boundingBox.right - boundingBox.left,
            boundingBox.bottom - boundingBox.top,
        )
    }
}
