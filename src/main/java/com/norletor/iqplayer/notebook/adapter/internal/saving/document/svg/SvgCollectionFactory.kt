package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppCollectionAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.transform
import com.norletor.iqplayer.util.math.SimplePoint
import java.util.UUID

/**
 * Converts a collection to an SVG group element.
 *
 * Children are converted in z-index order. Their points are transformed into the collection's
 * geometry space and together make up the points of the collection itself.
 */
internal class SvgCollectionFactory(
        annotation: LppCollectionAnnotation,
        svgIdProvider: (LppAnnotation) -> String,
        private val imageNameProvider: (UUID) -> String?
) : SvgFactoryBase<LppCollectionAnnotation>(
        annotation,
        svgIdProvider
) {
    /**
     * Built once in init, so create() returns the same child list each time it is called.
     */
    val children: List<SvgAnnotation>

    override val points: List<SimplePoint>

    init {
        val children = ArrayList<SvgAnnotation>()
        val points = ArrayList<SimplePoint>()
        // sortedBy is stable, so children with equal zIndex keep their original relative order.
        for (child in annotation.children.sortedBy { it.zIndex }) {
            // Each child's factory is built here, so the whole subtree is converted when this
            // factory is constructed.
            val factory = createSvgFactory(child, svgIdProvider, imageNameProvider)
            children.add(factory.create())
            // Points from all children are merged. With no children, points stays empty and
            // reading bounds throws SvgMissingPoints.
            points.addAll(
                    factory.points
                            // First, transform child coordinates to collection geometry space
                            .map { transform(it, child.center, child.geometry) }
            )
        }
        this.children = children
        this.points = points
    }

    override fun create(): SvgAnnotation =
        SvgAnnotation.SvgGroup(
            common = createSvgCommonProperties(),
            rotation = createSvgRotation(),
            children = children
        )
}
