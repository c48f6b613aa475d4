/*
 * Shared base for the SVG factories. It keeps the annotation and id provider and lazily derives
 * bounds, the accumulated rotation and the scale, while each subclass supplies points and
 * create(). Subclass fields such as points are set only after this constructor has run, so bounds
 * must not be read here.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgCommonProperties
import com.norletor.iqplayer.notebook.adapter.SvgRotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.calculateBoundingRect
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.radians
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.center
import com.norletor.iqplayer.util.math.minus
import com.norletor.iqplayer.util.math.plus
import com.norletor.iqplayer.util.math.rotate
import com.norletor.iqplayer.util.math.times
import com.norletor.iqplayer.util.math.toAbsolute

internal abstract class SvgFactoryBase<out T : LppAnnotation>(
        protected val annotation: T,
        protected val svgIdProvider: (LppAnnotation) -> String
) : SvgFactory {
    override val bounds: SimpleRect by lazy {
        // Throws SvgMissingPoints when calculateBoundingRect gives no rect for points, so
        // createSvgRotation() fails for such a factory.
        calculateBoundingRect(points) ?: throw SvgMissingPoints()
    }

    override val radians: Double by lazy {
        // Drill down the group tree, summing rotations along the way
        val ancestors = annotation.withAncestors.asReversed()
        // Adds up each level's rotation in radians, starting from 0.0.
        ancestors.fold(0.0) { rotations, annotation -> rotations + annotation.geometry.transform.r.radians }
    }

    override val scale: SimplePoint by lazy {
        // Drill down the group tree, multiplying scales along the way
        val ancestors = annotation.withAncestors.asReversed()
        // Starts from (1, 1) and multiplies in the sx and sy of each annotation in withAncestors,
        // from the end of that list backwards.
        ancestors.fold(SimplePoint(1.0, 1.0)) { scale, annotation ->
            scale * SimplePoint(
                    annotation.geometry.transform.sx,
                    annotation.geometry.transform.sy
            )
        }
    }

    override val absScale: SimplePoint by lazy {
        scale.toAbsolute()
    }

    protected fun createSvgCommonProperties(): SvgCommonProperties = SvgCommonProperties(
            id = svgIdProvider(annotation),
            lockFlag = cwbLockStateToNotebookAttribute(annotation.lock.lockFlags),
            isInfiniteCloner = annotation.isInfiniteCloner
    )

    /**
     * The pivot is mapped through annotation.transform before conversion to SVG coordinates, so it
     * lies in the same space as the mapped points.
     */
    protected fun createSvgRotation(center: SimplePoint): SvgRotation = SvgRotation(
            rotationDeg = calculateRotationInDegrees(annotation),
            rotationPoint = annotation.transform(center).toSvg()
    )

    /**
     * Pivots on the center of bounds, so this overload throws SvgMissingPoints when points yields
     * no bounding rect.
     */
    protected fun createSvgRotation(): SvgRotation = createSvgRotation(bounds.center)

    protected fun transform(point: SimplePoint, center: SimplePoint): SimplePoint {
        // Rotate the transformed point back around the transformed center by the accumulated rotation
        val from = annotation.transform(point)
        val to = annotation.transform(center)
        // Takes the mapped point relative to the mapped center, turns it by minus the accumulated
        // radians and moves it back. The shape is thus written unrotated and its turn comes from
        // createSvgRotation. With radians 0 the result is simply annotation.transform(point).
        return (from - to).rotate(-radians) + to
    }

    /**
     * Uses the annotation's own center as the pivot.
     */
    protected fun transform(point: SimplePoint): SimplePoint = transform(point, annotation.center)
}
