/*
 * Turns a text-in-shape annotation into SVG text placed in a path or an ellipse. The inner text
 * annotation is converted first through createSvgFactory, and then the shape type picks the
 * wrapper. A path gets common properties, rotation and a command list built like the path
 * factory's. An ellipse is centred on the transformed centre of the bounds, with its radii scaled
 * on each axis.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgEllipse
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgPath
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgText
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgTextInEllipse
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgTextInPath
import com.norletor.iqplayer.notebook.adapter.SvgCommandPoint
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppTextInShapeAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.ShapeType
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.toSimplePoint
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.center
import java.util.UUID

/**
 * An [SvgFactoryBase] for creating [LppTextInShapeAnnotation].
 */
internal class SvgTextInShapeFactory(
    annotation: LppTextInShapeAnnotation,
    svgIdProvider: (annotation: LppAnnotation) -> String,
    private val imageNameProvider: (image: UUID) -> String?
) : SvgFactoryBase<LppTextInShapeAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.points

    override fun create(): SvgAnnotation {
        // The result is cast to SvgText, so a text annotation whose factory returns another
        // SvgAnnotation throws ClassCastException. That happens before any shape is built.
        val textContent = createSvgFactory(annotation.text, svgIdProvider, imageNameProvider).create() as SvgText

        // This when has no else branch, so the compiler needs Path and Ellipse to cover every
        // ShapeType; a new subtype must get a branch here.
        return when (val shapeType = annotation.type) {
            is ShapeType.Path -> {
                SvgTextInPath(
                    path = SvgPath(
                        common = createSvgCommonProperties(),
                        rotation = createSvgRotation(),
                        commandPoints = createSvgCommandList()
                    ),
                    text = textContent
                )
            }

            is ShapeType.Ellipse -> {
                // The centre goes through the annotation's own transform, unlike the path points.
                // A radius of (5, 3) with absScale (2, 1) gives radiusX 10 and radiusY 3.
                SvgTextInEllipse(
                    ellipse = SvgEllipse(
                        common = createSvgCommonProperties(),
                        rotation = createSvgRotation(),
                        centerPoint = annotation.transform(bounds.center).toSvg(),
                        radiusX = shapeType.radius.x * absScale.x,
                        radiusY = shapeType.radius.y * absScale.y
                    ),
                    text = textContent
                )
            }
        }
    }

    /**
     * Creates a list commands for a [SvgPath].
     *
     * @return The created list of commands for a [SvgPath].
     * @throws SvgUnknownPathCommand an unknown command was found.
     */
    private fun createSvgCommandList(): List<SvgCommandPoint> {
        val path = annotation.type
        // Only the Path branch of create() calls this, so create() never reaches this empty-list
        // fallback.
        if (path !is ShapeType.Path) {
            return emptyList()
        }

        val commands = mutableListOf<SvgCommandPoint>()

        for (command in path.commands) {
            when (command.letter) {
                "L", "M" -> {
                    val p1 = transform(command.toSimplePoint())
                    commands.add(SvgCommandPoint(command.letter[0], p1.x, p1.y))
                }
                "Z" -> {
                    // Close is written as lowercase z with no point; any letter other than M, L or
                    // Z throws.
                    commands.add(SvgCommandPoint(command.letter[0].lowercaseChar()))
                }
                else -> throw SvgUnknownPathCommand(command.letter)
            }
        }
        return commands
    }
}
