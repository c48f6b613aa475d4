/*
 * Saves a group or collection annotation by first running an update for each child, then adding or
 * updating one SVG group that lists the children's SVG ids under the group's rotation. Child
 * updates are built once, with this update appended to the parents chain, and are reused when
 * collecting points.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgGroup
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.util.math.SimplePoint

internal class LppGroupOrCollectionUpdate(context: LppUpdateContext) : LppUpdate(context) {
    private val lppChildren by lazy { lppAnnotation::children.force() }
    private val children by lazy {
        when (val lppChildren = lppChildren) {
            is LppChildren.GroupMap ->
                lppChildren.map.values
            is LppChildren.CollectionList ->
                lppChildren.list
        }
    }
    private val childUpdates by lazy {
        children.map { annotation ->
            createUpdate(annotation, context.parents + this)
        }
    }


    /**
     * Children run before the carrier is built, so getSvgId is asked for their ids only after each
     * child has been added or updated.
     */
    override fun invoke() {
        childUpdates.forEach { update -> update.invoke() }

        val carrier = SvgGroup(svgRotation, children.map { annotation -> getSvgId(annotation.id) })

        when (svgId) {
            // Create
            null -> addSvg(SvgPageEditor::addGroup, carrier)
            // Update
            else -> updateSvg(SvgPageEditor::updateGroup, carrier)
        }
    }

    override fun listPointsForRst(): List<SimplePoint> = listPoints { listPointsForRst() }
    override fun listPointsForSvg(): List<SimplePoint> = listPoints { listPointsForSvg() }

    /**
     * Each child's points are mapped into this group's space through that child's transformLocally
     * and appended in child order.
     */
    private fun listPoints(listPoints: LppUpdate.() -> List<SimplePoint>): List<SimplePoint> =
        ArrayList<SimplePoint>().apply {
            childUpdates.forEach { update ->
                addAll(update.listPoints().map(update::transformLocally))
            }
        }

}
