/*
 * Builds a group whose children are created on first access, from either a map's values or a list.
 * Its points are every child's points passed through transform with that child's center and
 * geometry.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

internal class LppGroupAnnotation(data: LppAnnotationData, ancestors: List<LppAnnotation>) :
    LppAnnotation(data, ancestors) {

    val children: List<LppAnnotation> by lazy {
        when (val children = required(data::children)) {
            is LppChildren.GroupMap -> children.map.values
            is LppChildren.CollectionList -> children.list
        }.map { createLppAnnotation(it, ancestors = withAncestors) }
    }

    override val points: List<SimplePoint> by lazy {
        children.flatMap { child -> child.points.map { transform(it, child.center, child.geometry) } }
    }
}
