/*
 * Turns an annotation's path structure into an SVG path on the page. invoke builds an SvgPath from
 * the rotation, the converted commands and the pen and fill styles, then adds it or updates the
 * existing one. Each property is read lazily through force on first use. The companion helpers
 * take any LppUpdate, so other updates can share them.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgCommandPoint
import com.norletor.iqplayer.notebook.adapter.SvgPageEditor
import com.norletor.iqplayer.notebook.adapter.SvgPath
import com.norletor.iqplayer.util.math.SimplePoint

internal open class LppPathUpdate(context: LppUpdateContext) : LppPathUpdateBase(context) {
    override fun invoke() {
        val svgPath = SvgPath(
            svgRotation,
            createSvgCommandList(this, commands),
            strokeWidth,
            strokeColor,
            fillColor,
        )
        // No svgId means the path has no SVG counterpart yet, so it is added; otherwise the
        // existing one is updated in place.
        if (svgId == null) {
            addSvg(SvgPageEditor::addPath, svgPath)
        } else {
            updateSvg(SvgPageEditor::updatePath, svgPath)
        }
    }

    override fun listPointsForRst() = listPointsFromLpp(this, commands)

    private val structure by lazy { force(lppAnnotation::structure) }

    private val commands by lazy { force(structure::commands) }

    private val strokeWidth by lazy { force(pen::width) }

    private val strokeColor by lazy { force(pen::stroke).color }

    private val fillColor by lazy { force(fill::color) }

    companion object {
        /**
         * The last command is assumed to carry no point, so commands M, L, L, Z yield three
         * points. An empty list yields none.
         */
        fun listPointsFromLpp(update: LppUpdate, commands: List<LppCommand>): List<SimplePoint> {
            return commands
                .dropLast(1) // The last command closes the path
                .map { command ->
                    command.toPoint(update)
                }
        }

        /**
         * Points are transformed without the SVG rotation because the rotation is passed to
         * SvgPath on its own. Any letter other than M, L or Z throws LppException and stops the
         * whole conversion.
         */
        fun createSvgCommandList(update: LppUpdate, commands: List<LppCommand>): List<SvgCommandPoint> {
            return commands.map { command ->
                when (command.letter) {
                    "M", "L" -> {
                        val point = update.transformWithoutSvgRotation(command.toPoint(update))
                        SvgCommandPoint(command.letter[0], point.x, point.y)
                    }

                    "Z" -> SvgCommandPoint(command.letter[0].lowercaseChar())

                    else -> {
                        throw LppException("Unexpected letter '${command.letter}' in ${update.lppId}")
                    }
                }
            }
        }

        /**
         * Reads x from index 0 and y from index 1. A shorter parameter list throws LppException
         * naming the missing value.
         */
        private fun  LppCommand.getParameter(update: LppUpdate, index: Int, name: String): Double {
            return update.force(this::parameters)
                .getOrNull(index)
                ?: throw LppException("Missing $name paramter in $letter command in ${update.lppId}")
        }

        private fun  LppCommand.toPoint(update: LppUpdate): SimplePoint {
            return SimplePoint(
                x = getParameter(update, 0, "x"),
                y = getParameter(update, 1, "y")
            )
        }
    }
}
