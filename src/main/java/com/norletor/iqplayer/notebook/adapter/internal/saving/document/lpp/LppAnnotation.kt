/*
 * Wraps LppAnnotationData with derived geometry. Subclasses supply points, from which a lazily
 * cached bounding box and center follow. transform() passes a point through this annotation's
 * geometry and then each ancestor's, each pivoting on its own center.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.notebook.adapter.internal.saving.document.calculateBoundingRect
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.center
import java.util.UUID

internal sealed class LppAnnotation(protected val data: LppAnnotationData, private val ancestors: List<LppAnnotation>) {

    abstract val points: List<SimplePoint>

    val id: UUID = data.id
    val geometry: LppGeometry = data.geometry
    val lock: LppLock = data.lock
    val isInfiniteCloner: Boolean = data.infiniteCloner
    val zIndex: Double = data.zIndex

    val properties: List<Map<String, String>> = data.properties.orEmpty()

    /**
     * Computed on first access; throws LppMissingPoints when points is empty.
     */
    val bounds: SimpleRect by lazy {
        calculateBoundingRect(points) ?: throw LppMissingPoints(id)
    }

    val center: SimplePoint by lazy {
        bounds.center
    }

    /**
     * Applies this annotation first, then ancestors from the last listed back to the first.
     */
    open fun transform(point: SimplePoint): SimplePoint =
        withAncestors.asReversed().fold(point) { accPoint, annotation ->
            transform(accPoint, annotation.center, annotation.geometry)
        }

    val withAncestors: List<LppAnnotation> by lazy {
        ancestors + this
    }
}
