/*
 * Turns a path annotation into an SVG path. create() joins the base's common properties and
 * rotation with pen width, stroke colour and fill colour. It builds the command list by walking
 * the annotation's commands in order, so an unknown letter throws SvgUnknownPathCommand and no
 * path is returned.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgCommandPoint
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppPathAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.toSimplePoint
import com.norletor.iqplayer.util.math.SimplePoint

/**
 * An [SvgFactoryBase] for creating [LppPathAnnotation].
 */
internal class SvgPathFactory(
    annotation: LppPathAnnotation,
    svgIdProvider: (annotation: LppAnnotation) -> String
) : SvgFactoryBase<LppPathAnnotation>(annotation, svgIdProvider) {
    override val points: List<SimplePoint> = annotation.points

    override fun create(): SvgAnnotation = SvgAnnotation.SvgPath(
        common = createSvgCommonProperties(),
        rotation = createSvgRotation(),
        commandPoints = createSvgCommandList(),
        strokeWidth = annotation.pen.width,
        strokeColor = annotation.pen.stroke.color,
        fillColor = annotation.fill.color
    )

    /**
     * Creates a list commands for a [SvgAnnotation.SvgPath].
     *
     * @return The created list of commands for a [SvgAnnotation.SvgPath].
     * @throws SvgUnknownPathCommand an unknown command was found.
     */
    private fun createSvgCommandList(): List<SvgCommandPoint> {
        val commands = mutableListOf<SvgCommandPoint>()

        for (command in annotation.commands) {
            // Only uppercase M, L and Z are accepted; lowercase letters fall into the else branch
            // and throw.
            when (command.letter) {
                "L", "M" -> {
                    // Move and line commands carry a point mapped through the factory's transform
                    // and keep their uppercase letter, so M becomes SvgCommandPoint('M', x, y).
                    val p1 = transform(command.toSimplePoint())
                    commands.add(SvgCommandPoint(command.letter[0], p1.x, p1.y))
                }
                "Z" -> {
                    // Close carries no point and is written as lowercase z, which SVG treats the
                    // same as Z.
                    commands.add(SvgCommandPoint(command.letter[0].lowercaseChar()))
                }
                else -> throw SvgUnknownPathCommand(command.letter)
            }
        }
        return commands
    }
}
