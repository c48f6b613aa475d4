/*
 * Builds and refreshes ellipse elements for saving. createSvgEllipse parses a fixed template that
 * already carries the annotation's id, fill, stroke and stroke width. It then passes the element
 * through updateSvgEllipse, the same routine that is applied to existing elements.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.util.io.parseXml
import org.w3c.dom.Element

internal fun createSvgEllipse(annotation: SvgAnnotation.SvgEllipse): Element
{

    val template = """<ellipse cx="61.59" cy="63.27" rx="35.56" ry="35.56" shapename="0" fill="${annotation.fillColor}"  stroke="#${annotation.strokeColor.colorHex}" stroke-width="${annotation.strokeWidth}" fade-time="6" fade-enable="0" RotationPoint="(61.588619,63.273621)" transform="rotate(0.00,61.59,63.27)" xml:id="${annotation.common.id}"/>"""
    val element = parseXml(template).documentElement
    updateSvgEllipse(annotation, element)
    return element
}

internal fun updateSvgEllipse(annotation: SvgAnnotation.SvgEllipse, element: Element): Unit
{
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)

    // These calls overwrite the template geometry, each value rounded to two decimals, so a center
    // x of 61.5886 is written as "61.59".
    element.setAttribute("cx", annotation.centerPoint.x.prec2)
    element.setAttribute("cy", annotation.centerPoint.y.prec2)
    element.setAttribute("rx", annotation.radiusX.prec2)
    element.setAttribute("ry", annotation.radiusY.prec2)
}
