/*
 * Turns a line annotation into an SVG line. The start and end points are mapped and become the two
 * endpoint coordinates, and pen width and colour are copied across. Dash style and start and end
 * caps are converted only when the annotation has them; otherwise they are passed on as null.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppLineAnnotation
import com.norletor.iqplayer.util.math.SimplePoint

/**
 * An [SvgFactoryBase] for creating [LppLineAnnotation].
 */
internal class SvgLineFactory(
    annotation: LppLineAnnotation, svgIdProvider: (annotation: LppAnnotation) -> String
) : SvgFactoryBase<LppLineAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.points

    override fun create(): SvgAnnotation {
        // The endpoints go through the annotation's own transform, not the factory's transform
        // that the other factories in this package use for their points.
        val p0 = annotation.transform(annotation.start)
        val p1 = annotation.transform(annotation.end)

        return SvgAnnotation.SvgLine(
            common = createSvgCommonProperties(),
            x1 = p0.x,
            y1 = p0.y,
            x2 = p1.x,
            y2 = p1.y,
            strokeWidth = annotation.pen.width,
            strokeColor = annotation.pen.stroke.color,
            strokeLinecap = annotation.join,
            dashStyle = annotation.line.dashStyle?.toSvgDash(),
            markerStart = annotation.line.startCap?.toSvgMarker(),
            markerEnd = annotation.line.endCap?.toSvgMarker(),
            mitreLimit = annotation.line.mitreLimit
        )
    }
}
