/*
 * Writes an arc annotation onto its existing element: common properties and rotation first, then
 * the ellipse's bounding rectangle, the point and the size as eight attributes, each formatted
 * with prec2.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation

import org.w3c.dom.Element

fun updateSvgArc(annotation: SvgAnnotation.SvgArc, element: Element) {
    with(annotation) {
        element.updateCommonProperties(common)
        element.updateRotation(rotation)

        element.setAttribute("ellipsRectX", ellipseRectX.prec2)
        element.setAttribute("ellipsRectY", ellipseRectY.prec2)
        element.setAttribute("ellipsRectWidth", ellipseRectWidth.prec2)
        element.setAttribute("ellipsRectHeight", ellipseRectHeight.prec2)
        element.setAttribute("pointx", pointX.prec2)
        element.setAttribute("pointy", pointY.prec2)
        element.setAttribute("width", width.prec2)
        element.setAttribute("height", height.prec2)
    }
}
