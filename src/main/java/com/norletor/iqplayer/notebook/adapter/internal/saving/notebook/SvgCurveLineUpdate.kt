/*
 * Rewrites a curve-line element: common properties and rotation, then its shape as a single SVG
 * arc in the path attribute d.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation

import org.w3c.dom.Element

fun updateSvgCurve(annotation: SvgAnnotation.SvgCurveLine, element: Element) {
    element.updateCommonProperties(annotation.common)
    element.updateRotation(annotation.rotation)

    val startPoint = annotation.startPoint.prec2
    val endPoint = annotation.endPoint.prec2
    val radius = annotation.radiusX.prec2 + "," + annotation.radiusY.prec2
    // With radii rx and ry and flags 0 and 1, this gives "M<start> Arx,ry 0.00 0,1 <end>", with
    // the axis rotation fixed at 0.00.
    element.setAttribute("d", "M$startPoint A$radius 0.00 ${annotation.largeArcFlag},${annotation.sweepFlag} $endPoint")
}
