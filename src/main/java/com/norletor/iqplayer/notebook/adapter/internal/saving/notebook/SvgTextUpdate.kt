/*
 * Creates and refreshes text elements from SvgText annotations. updateSvgText swaps in the
 * annotation's parsed XML content and attributes, then reapplies the shared flags and rotation. It
 * scales the edit box and the tspan metrics by the size multiplier. Finally it rebuilds transform
 * so the box is centred on the rotation point, mirrored if requested.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgText
import com.norletor.iqplayer.util.io.findAttributes
import com.norletor.iqplayer.util.io.findElements
import com.norletor.iqplayer.util.io.parseXml
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.io.toList
import org.w3c.dom.Element

fun createSvgText(annotation: SvgText): Element =
    parseXml(
            """<text RotationPoint="(320.000000,230.000000)" editheight="40.22" editwidth="164.07" forceheight="0" forcewidth="0" language_direction="1" smart-txt-ver="2.10" textdirection="0" theme_anno_style="0" transform="translate(238,41) rotate(0.000,82.037,20.109) scale(1.000,1.000)" visible="1" xml:id="${annotation.common.id}"></text>"""
        )
        .documentElement
        .also { text -> updateSvgText(annotation, text) }

fun updateSvgText(annotation: SvgText, text: Element) {
    val newTextContent =
        parseXmlAndImportTo(annotation.xmlContent, text.ownerDocument).apply {
            // Set before the attributes are moved, so the id travels onto text together with them.
            setAttribute("xml:id", annotation.common.id)
        }

    // remove existing content
    text.childNodes.toList().forEach { it.parentNode.removeChild(it) }
    // insert new content
    newTextContent.childNodes.toList().forEach { text.appendChild(it) }
    // replace attributes instead of merging, so there is no left over state from the previous
    // version
    newTextContent.findAttributes("@*").forEach {
        // Detaching first matters, because DOM setAttributeNode rejects an attribute that another
        // element still owns.
        newTextContent.removeAttributeNode(it)
        text.setAttributeNode(it)
    }

    text.updateCommonProperties(annotation.common)
    // Any transform written here is replaced at the end; RotationPoint is what remains from this
    // call.
    text.updateRotation(annotation.rotation)

    // Only values that parse as a number are scaled. For example, editwidth 164.07 with multiplier
    // 2 becomes 328.14 in prec2 form.
    text.scaleAttributeValueIfPresent("editwidth", annotation.xmlContentSizeMultiplier)
    text.scaleAttributeValueIfPresent("editheight", annotation.xmlContentSizeMultiplier)
    text.findElements("descendant::tspan").forEach { tspan ->
        tspan.scaleAttributeValueIfPresent("x", annotation.xmlContentSizeMultiplier)
        tspan.scaleAttributeValueIfPresent("y", annotation.xmlContentSizeMultiplier)
        tspan.scaleAttributeValueIfPresent("textLength", annotation.xmlContentSizeMultiplier)
        tspan.scaleAttributeValueIfPresent("font-size", annotation.xmlContentSizeMultiplier)
    }

    // Read after scaling, so the transform uses the scaled box; missing or non-numeric values
    // count as 0.
    val width = text.getAttribute("editwidth").toDoubleOrNull() ?: 0.0
    val height = text.getAttribute("editheight").toDoubleOrNull() ?: 0.0

    val xFlip = annotation.invertX.inversionToScale()
    val yFlip = annotation.invertY.inversionToScale()

    // SVG applies the scale first, then the rotate about the box centre, then the translate, so
    // the centre lands on the rotation point. For example, with point (320,230), width 164.07 and
    // no flip, translateX is 237.965. With invertX, scale is -1, centerX is -82.035 and translateX
    // is 402.035.
    val translateX = annotation.rotation.rotationPoint.x - width / 2 * xFlip
    val translateY = annotation.rotation.rotationPoint.y - height / 2 * yFlip
    val translate = "translate(${(translateX).prec2},${(translateY).prec2})"
    val scale = "scale(${xFlip.prec3},${yFlip.prec3})"
    val centerX = width / 2 * xFlip
    val centerY = height / 2 * yFlip
    val rotate =
        "rotate(${annotation.rotation.rotationDeg.prec3},${centerX.prec2},${centerY.prec2})"
    val transform = "$translate $rotate $scale"

    text.setAttribute("transform", transform)
}

private fun Element.scaleAttributeValueIfPresent(attributeName: String, scale: Double) {
    val value = getAttribute(attributeName).toDoubleOrNull()
    if (value != null) {
        setAttribute(attributeName, (value * scale).prec2)
    }
}

private fun Boolean.inversionToScale() = if (this) -1.0 else 1.0
