/*
 * Creates and refreshes geodreieck elements. The create function parses a fixed template that
 * holds only the annotation's id. It then relies on updateSvgGeodreieck, which is also applied to
 * elements already in the file, to write the real values.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.util.io.parseXml
import org.w3c.dom.Element

internal fun createSvgGeodreieck(annotation: SvgAnnotation.SvgGeodreieck): Element
{
    val template = """<geodreieck pointx="80.00" pointy="80.00" width="440.00" height="220.00" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,300.00,300.00)" xml:id="${annotation.common.id}" visible="1"/>"""
    val element = parseXml(template).documentElement
    updateSvgGeodreieck(annotation, element)
    return element
}

internal fun updateSvgGeodreieck(annotation: SvgAnnotation.SvgGeodreieck, element: Element): Unit
{
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)

    // Position and size replace the template numbers, each rounded to two decimals by prec2.
    element.setAttribute("pointx", annotation.x.prec2)
    element.setAttribute("pointy", annotation.y.prec2)
    element.setAttribute("width", annotation.width.prec2)
    element.setAttribute("height", annotation.height.prec2)
}
