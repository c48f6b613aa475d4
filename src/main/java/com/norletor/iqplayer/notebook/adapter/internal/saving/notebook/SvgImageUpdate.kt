/*
 * Creates and refreshes image elements. createSvgImage parses a template with the annotation's id
 * and a default href. updateSvgImage then writes common properties, rotation, bounds, the image
 * path and the mask geometry; it also runs on images already in the file.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.tryFindElement
import com.norletor.iqplayer.util.kotlin.allNotNull
import org.w3c.dom.Element

internal fun createSvgImage(annotation: SvgAnnotation.SvgImage): Element
{
    val template = """<image xmlns:xlink="http://www.w3.org/1999/xlink" x="0.00" y="13.00" width="800.00" height="420.32" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,400.00,223.16)" xml:id="${annotation.common.id}" visible="1" xlink:href="images/PLACEHOLDER.jpg" />"""
    val element = parseXml(template).documentElement
    updateSvgImage(annotation, element)
    return element
}

internal fun updateSvgImage(annotation: SvgAnnotation.SvgImage, element: Element): Unit
{
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)

    element.setAttribute("x", annotation.x.prec2)
    element.setAttribute("y", annotation.y.prec2)
    element.setAttribute("width", annotation.width.prec2)
    element.setAttribute("height", annotation.height.prec2)

    // A null imageName keeps the current href, which for a new element is the one from the
    // template.
    val imageName = annotation.imageName
    if (imageName != null)
    {
        element.setAttribute("xlink:href", "images/$imageName")
    }

    // Mask values are written only when a mask/rect child exists and the annotation has a mask; a
    // freshly created element has no such child, so it skips this step.
    allNotNull(
        element.tryFindElement("mask/rect"),
        annotation.mask) { maskElement, mask ->
        maskElement.setAttribute("x", mask.x.prec2)
        maskElement.setAttribute("y", mask.y.prec2)
        maskElement.setAttribute("width", mask.width.prec2)
        maskElement.setAttribute("height", mask.height.prec2)
    }
}
