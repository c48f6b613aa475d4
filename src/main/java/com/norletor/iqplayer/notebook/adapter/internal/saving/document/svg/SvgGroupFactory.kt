/*
 * Builds the SVG group for a group annotation and collects its points. The constructor does all
 * the work: it makes a factory for each child, stores the SVG that each one creates, and gathers
 * each child's points after passing them through transform with that child's center and geometry.
 * create() wraps the stored children with the group's own common properties and rotation, so
 * repeated calls reuse the same child list.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppGroupAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.transform
import com.norletor.iqplayer.util.math.SimplePoint
import java.util.UUID

internal class SvgGroupFactory(
    annotation: LppGroupAnnotation,
    svgIdProvider: (LppAnnotation) -> String,
    private val imageNameProvider: (UUID) -> String?
) : SvgFactoryBase<LppGroupAnnotation>(annotation, svgIdProvider) {

    val children: List<SvgAnnotation>
    override val points: List<SimplePoint>

    init {
        val childrenList = mutableListOf<SvgAnnotation>()
        val pointsList = mutableListOf<SimplePoint>()
        // Children are emitted in ascending zIndex order. sortedBy is stable, so children with
        // equal zIndex keep their original relative order.
        for (child in annotation.children.sortedBy { it.zIndex }) {
            val childFactory = createSvgFactory(child, svgIdProvider, imageNameProvider)
            childrenList += childFactory.create()
            pointsList += childFactory.points.map { point -> transform(point, child.center, child.geometry) }
        }
        children = childrenList
        points = pointsList
    }

    override fun create(): SvgAnnotation {
        return SvgAnnotation.SvgGroup(
            createSvgCommonProperties(),
            createSvgRotation(),
            children
        )
    }
}
