/*
 * Rewrites an existing SVG group that shows a shape with text inside it, using the LPP
 * annotation's structure. invoke reads the group's child ids, takes the first as the shape and the
 * last as the text, and updates both. The shape type picks a delegate: "Shape" draws a path from
 * commands, and "Ellipse" uses the center and radii. Each delegate supplies the points used for
 * rotation and the matching SVG update.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgEllipse
import com.norletor.iqplayer.notebook.adapter.SvgPath
import com.norletor.iqplayer.util.math.SimplePoint

internal class LppTextInShapeUpdate(context: LppUpdateContext) : LppPathUpdateBase(context) {
    /**
     * Each value is forced only on first use, so only the fields the chosen shape type reads must
     * be present.
     */
    private val structure by lazy { force(lppAnnotation::structure) }
    private val xmlContent by lazy { force(structure::xmlContent) }
    private val shape by lazy { force(structure::shape) }
    private val commands by lazy { force(shape::commands) }
    private val center by lazy { force(shape::center) }
    private val radiusX by lazy { force(shape::radiusX).toDouble() }
    private val radiusY by lazy { force(shape::radiusY).toDouble() }

    override val pen get() = shape.styles.pen
    override val line get() = shape.styles.line

    override fun invoke() {
        // The first child element is the shape, the last one is the text.
        val svgIds = context.svgPageEditor.listChildrenSvgIds(requiredSvgId)
        val svgText = LppTextUpdate.createSvgText(this, xmlContent)
        // An empty child list makes first() throw; with a single child, shape and text get the
        // same id.
        val shapeSvgId = svgIds.first()
        val textSvgId = svgIds.last()
        shapeDelegate.update(shapeSvgId)
        context.svgPageEditor.updateText(textSvgId, svgText)
    }

    /**
     * Resolves the delegate on each call, so an unknown shape type throws LppException here too.
     */
    override fun listPointsForRst(): List<SimplePoint> = shapeDelegate.listPointsFromLpp()

    private fun updatePath(shapeSvgId: String) {
        // Rotation is derived from every point of the path commands.
        val rotation = calculateSvgRotation(listPointsForRst())
        val svgCommands = LppPathUpdate.createSvgCommandList(this, commands)
        val svgPath = SvgPath(rotation, svgCommands)
        context.svgPageEditor.updatePath(shapeSvgId, svgPath)
    }

    private fun updateEllipse(shapeSvgId: String) {
        // The rotated center becomes the ellipse center; radii scale by absolute factors, e.g.
        // radiusX 10 with combinedAbsScaleX 2 gives 20.
        val rotation = calculateSvgRotation(center)
        val svgEllipse = SvgEllipse(
            svgRotation = rotation,
            center = rotation.rotationPoint,
            radiusX = radiusX * combinedAbsScaleX,
            radiusY = radiusY * combinedAbsScaleY
        )
        context.svgPageEditor.updateEllipse(shapeSvgId, svgEllipse)
    }

    /**
     * A getter, so a new delegate is built on each access from the current shape.type.
     */
    private val shapeDelegate get() = when (shape.type) {
        "Shape" -> ShapeDelegate(
            listPointsFromLpp = { LppPathUpdate.listPointsFromLpp(this, commands) },
            update = ::updatePath
        )
        "Ellipse" -> ShapeDelegate(
            listPointsFromLpp = { LppEllipseUpdate.listPointsFromLpp(center, radiusX, radiusY) },
            update = ::updateEllipse
        )
        else -> throw LppException("Unexpected shape type '${shape.type}' in $lppId")
    }

    /**
     * Pairs a shape's point source with its SVG updater, so the code that calls it needs no
     * branching on type.
     */
    private data class ShapeDelegate(
        val listPointsFromLpp: () -> List<SimplePoint>,
        val update: (shapeSvgId: String) -> Unit
    )
}
