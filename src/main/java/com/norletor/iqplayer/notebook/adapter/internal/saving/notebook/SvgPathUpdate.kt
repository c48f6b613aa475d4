/*
 * Builds and refreshes path elements from SvgPath annotations. createSvgPath fills a fixed
 * template with the fill, stroke, stroke width and id, then passes it to updateSvgPath.
 * updateSvgPath also serves existing elements: it sets the shared flags, the rotation and d from
 * the command points.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgPath
import com.norletor.iqplayer.notebook.adapter.SvgCommandPoint
import com.norletor.iqplayer.util.io.parseXml
import kotlin.math.max
import org.w3c.dom.Element

fun createSvgPath(annotation: SvgPath): Element {
    val path =
        parseXml(
                """<path fill-rule="evenodd" slscaler="0.033333" d="M20.5751 17.0000 L353.8936 17.0000 L353.8936 109.5486 L20.5751 109.5486 z" shapename="3" fill="${annotation.fillColor}" stroke="#${annotation.strokeColor.colorHex}" stroke-width="${annotation.strokeWidth}" fade-time="6" fade-enable="0" RotationPoint="(187.234436,63.274292)" transform="rotate(0.00,187.23,63.27)" xml:id="${annotation.common.id}" />"""
            )
            .documentElement
    // updateRotation only overwrites attributes that are already present, which is why the
    // template carries RotationPoint and transform.
    updateSvgPath(annotation, path)
    return path
}

fun updateSvgPath(annotation: SvgPath, path: Element) {
    path.updateCommonProperties(annotation.common)
    path.updateRotation(annotation.rotation)

    path.setAttribute("d", annotation.commandPoints.buildCommandString())
}

/** Builds the value of the d attribute of the path element from its points. */
private fun List<SvgCommandPoint>.buildCommandString() = buildString {
    for (point in this@buildCommandString) {
        // z or Z closes the path and takes no coordinates, so only its letter is written.
        if (point.letter.lowercaseChar() != 'z') {
            append(point.letter).append(point.x.prec2).append(' ').append(point.y.prec2)
        } else {
            append(point.letter)
        }
        append(' ')
        setLength(max(0, length - 1))
    }
}
