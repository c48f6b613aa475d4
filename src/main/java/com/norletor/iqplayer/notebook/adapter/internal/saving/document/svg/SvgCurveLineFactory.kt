package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppCurveLineAnnotation
import com.norletor.iqplayer.util.math.SimplePoint
import kotlin.math.abs

/**
 * Converts a curve line to an SVG arc running from the start to the end of the line.
 *
 * The x radius is half the distance between start and end, the y radius is taken from the
 * annotation, both multiplied by the absolute scale.
 */
internal class SvgCurveLineFactory(
        annotation: LppCurveLineAnnotation,
        svgIdProvider: (LppAnnotation) -> String
) : SvgFactoryBase<LppCurveLineAnnotation>(
        annotation,
        svgIdProvider
) {
    override val points: List<SimplePoint> = annotation.points

    override fun create(): SvgAnnotation {
        // Both ends share annotation.y. The rotation is removed here and given separately through
        // createSvgRotation().
        val from = transform(SimplePoint(annotation.startX, annotation.y)).toSvg()
        val to = transform(SimplePoint(annotation.endX, annotation.y)).toSvg()
        // Example: startX 10, endX 30, absScale.x 2 gives |(-20) / 2 * 2| = 20.
        val rx = abs((annotation.startX - annotation.endX) / 2.0 * absScale.x)
        val ry = abs(annotation.rY * absScale.y)
        // This is 1 only when the line runs left to right; equal x values give 0.
        val largeArc = (annotation.startX < annotation.endX).toInt()
        // Reversing the direction or the sign of rY flips the sweep. With startX == endX, sweep is
        // 1 exactly when rY >= 0.
        val sweep = ((annotation.rY < 0.0) == (annotation.endX > annotation.startX)).toInt()

        return SvgAnnotation.SvgCurveLine(
                common = createSvgCommonProperties(),
                rotation = createSvgRotation(),
                startPoint = from,
                endPoint = to,
                radiusX = rx,
                radiusY = ry,
                largeArcFlag = largeArc,
                sweepFlag = sweep
        )
    }

    /**
     * SVG arc flags are written as 0 or 1.
     */
    private fun Boolean.toInt() = if (this) 1 else 0
}
