/*
 * Creates and refreshes protractor elements from SvgProtractor annotations. The template supplies
 * defaults and the attributes that updateRotation needs to find. updateSvgProtractor then
 * overwrites position, size, semi-circle, rotation and the shared flags, so the same code serves
 * new and existing elements.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgProtractor
import com.norletor.iqplayer.util.io.parseXml
import org.w3c.dom.Element

fun createSvgProtractor(annotation: SvgProtractor): Element =
    parseXml(
            """<protractor pointx="80.00" pointy="80.00" width="400.00" height="216.00" semi-circle="1" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,280.00,280.00)" xml:id="${annotation.common.id}" visible="1"/>"""
        )
        .documentElement
        .also { protractor -> updateSvgProtractor(annotation, protractor) }

fun updateSvgProtractor(annotation: SvgProtractor, protractor: Element) {
    protractor.updateCommonProperties(annotation.common)
    protractor.updateRotation(annotation.rotation)

    protractor.setAttribute("pointx", annotation.x.prec2)
    protractor.setAttribute("pointy", annotation.y.prec2)
    protractor.setAttribute("width", annotation.width.prec2)
    protractor.setAttribute("height", annotation.height.prec2)
    // Written from semiCircle's string form rather than through prec2.
    protractor.setAttribute("semi-circle", annotation.semiCircle.toString())
}
