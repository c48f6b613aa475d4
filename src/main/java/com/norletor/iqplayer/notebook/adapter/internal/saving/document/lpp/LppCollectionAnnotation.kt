/*
 * Turns a collection annotation's data into child annotations and gathers their points. Children
 * are built lazily from the group map's values or from the list, and each one gets this
 * annotation's ancestor chain. transform maps a point through that chain.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

/**
 * Annotation with other LPP annotations as children.
 */
internal class LppCollectionAnnotation(
    data: LppAnnotationData,
    ancestors : List<LppAnnotation>
) : LppAnnotation(data, ancestors) {

    /**
     * Each child's points go through the three-argument transform with that child's own center and
     * geometry, then become one flat list.
     */
    override val points by lazy {
        children
            .flatMap { it.points.map { point -> transform(point, it.center, it.geometry) } }
    }

    override fun transform(point: SimplePoint) : SimplePoint  {
        if (withAncestors.isEmpty())
            return point

        var result = point
        // Walks the chain from its last entry back to its first; only the entry equal to this
        // annotation applies rotation.
        withAncestors.listIterator(withAncestors.size).run {
            while(hasPrevious()) {
                val ancestor = previous()
                result = if(ancestor == this@LppCollectionAnnotation) {
                    transform(result, ancestor.center, ancestor.geometry)
                } else {
                    transformWithoutRotation(result, ancestor.center, ancestor.geometry)
                }
            }
        }

        return result
    }

    val children by lazy {
        when(val children = required(data::children)) {
            is LppChildren.GroupMap -> children.map.values
                .map { createLppAnnotation(it, null, withAncestors) }
            is LppChildren.CollectionList -> children.list
                .map { createLppAnnotation(it, null, withAncestors) }
        }
    }
}
