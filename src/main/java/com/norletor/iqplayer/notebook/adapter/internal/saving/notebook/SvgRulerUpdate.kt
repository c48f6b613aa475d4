/*
 * Creates and refreshes ruler elements from SvgRuler annotations, in the same way as the
 * protractor code. A default template gives updateRotation a RotationPoint and transform to
 * overwrite. Position, size, logical width, rotation and the shared flags then come from the
 * annotation.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgRuler
import com.norletor.iqplayer.util.io.parseXml
import org.w3c.dom.Element

fun createSvgRuler(annotation: SvgRuler): Element =
    parseXml(
            """<ruler pointx="80.00" pointy="80.00" width="465.00" height="60.00" metric="1" dualmeasurement="1" logical-width="600" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,87.50,80.00)" xml:id="${annotation.common.id}" visible="1"/>
"""
        )
        .documentElement
        .also { ruler -> updateSvgRuler(annotation, ruler) }

/**
 * metric and dualmeasurement come only from the template; this function never changes them on
 * existing elements.
 */
fun updateSvgRuler(annotation: SvgRuler, ruler: Element) {
    ruler.updateCommonProperties(annotation.common)
    ruler.updateRotation(annotation.rotation)

    ruler.setAttribute("pointx", annotation.x.prec2)
    ruler.setAttribute("pointy", annotation.y.prec2)
    ruler.setAttribute("width", annotation.width.prec2)
    ruler.setAttribute("height", annotation.height.prec2)
    // Logical-width is written from logicalWidth's string form, unlike the size fields which go
    // through prec2.
    ruler.setAttribute("logical-width", annotation.logicalWidth.toString())
}
