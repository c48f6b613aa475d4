/*
 * Builds an SVG line element for a line annotation. Marker references and a dash pattern are
 * chosen from the annotation's enums, optional attributes are added to an XML string, and the
 * string is parsed before updateSvgLine sets the coordinates. updateSvgLine also works on an
 * existing element, but it only sets common properties and the four endpoints, so stroke, markers
 * and dash stay as they were first written.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.notebook.adapter.SvgDashStyle
import com.norletor.iqplayer.notebook.adapter.SvgMarker
import com.norletor.iqplayer.util.io.parseXml

import org.w3c.dom.Element

fun createSvgLine(annotation: SvgAnnotation.SvgLine): Element {
    // Start and end markers use different ids for the same shape, so each end is mapped on its
    // own, and null means no marker attribute.
    val markerStartName = when(annotation.markerStart) {
        SvgMarker.Circle -> "url(#Circle11)"
        SvgMarker.Square -> "url(#Square6)"
        SvgMarker.Diamond -> "url(#Diamond6)"
        SvgMarker.Arrow -> "url(#ArrowStart3)"
        null -> null
    }
    val markerEndName  = when(annotation.markerEnd) {
        SvgMarker.Circle -> "url(#Circle12)"
        SvgMarker.Square -> "url(#Square7)"
        SvgMarker.Diamond -> "url(#Diamond7)"
        SvgMarker.Arrow -> "url(#ArrowEnd59)"
        null -> null
    }
    // Solid, Custom and null all produce no stroke-dasharray attribute.
    val dashStyle = when(annotation.dashStyle) {
        SvgDashStyle.Dash -> "9,3"
        SvgDashStyle.Dot -> "3,3"
        SvgDashStyle.DashDot -> "9, 3, 3, 3"
        SvgDashStyle.DashDotDot -> "9, 3, 3, 3, 3, 3"
        SvgDashStyle.Solid -> null
        SvgDashStyle.Custom -> null
        null -> null
    }
    // Each optional fragment is either empty or begins with a space, so joining the fragments
    // keeps the attribute list well formed.
    val markerStartAtt =  if (markerStartName == null) "" else " marker-start=\"${markerStartName}\""
    val markerEndAtt =  if (markerEndName == null) "" else " marker-end=\"${markerEndName}\""
    val strokeDasharrayAtt =  if (dashStyle == null) "" else " stroke-dasharray=\"${dashStyle}\""
    val strokeMitrelimitAtt =  annotation.mitreLimit?.let { " stroke-mitrelimit=\"$it\"" } ?: ""
    // The endpoint values written here are replaced by updateSvgLine right after parsing, and
    // strokeLinecap and strokeWidth are inserted through string interpolation.
    val xml = "<line x1=\"319.57\" y1=\"136.84\" x2=\"319.57\" y2=\"466.28\" stroke-linecap=\"${annotation.strokeLinecap}\"" +
            markerEndAtt +
            markerStartAtt +
            " stroke=\"#${annotation.strokeColor.colorHex}\" stroke-width=\"${annotation.strokeWidth}\" fade-time=\"6\" fade-enable=\"0\"" +
            strokeDasharrayAtt +
            strokeMitrelimitAtt +
            " RotationPoint=\"(282.000000,274.000000)\" transform=\"rotate(0.00,319.57,301.56)\" xml:id=\"${annotation.common.id}\"/>"
    val svg = parseXml(xml).documentElement
    updateSvgLine(annotation, svg)
    return svg
}

fun updateSvgLine(annotation: SvgAnnotation.SvgLine, element: Element) {
    element.updateCommonProperties(annotation.common)
    element.setAttribute("x1", annotation.x1.prec2)
    element.setAttribute("x2", annotation.x2.prec2)
    element.setAttribute("y1", annotation.y1.prec2)
    element.setAttribute("y2", annotation.y2.prec2)
}
