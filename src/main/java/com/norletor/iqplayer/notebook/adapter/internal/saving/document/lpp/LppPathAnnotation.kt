/*
 * Path annotation that reads structure and styles through required, exposes the commands, pen and
 * fill, and turns the commands into points.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppPathAnnotation(data: LppAnnotationData, ancestors: List<LppAnnotation>) :
    LppAnnotation(data, ancestors) {
    private val structure = required(data::structure)
    private val styles = required(data::styles)

    val commands = required(structure::commands)
    val pen = required(styles::pen)
    val fill = required(styles::fill)

    /**
     * Properties initialise top to bottom, so commands must be declared above this line.
     */
    override val points = commandsToSimplePoints(commands)
}
