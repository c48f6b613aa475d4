/*
 * Shared attribute writers for the annotation updaters. One syncs the cloner and locked flags. The
 * other writes the rotation into existing attributes or, when the element holds a mask, into the
 * text that follows the mask.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgCommonProperties
import com.norletor.iqplayer.notebook.adapter.SvgRotation
import com.norletor.iqplayer.util.io.tryFindElement
import org.w3c.dom.Element
import org.w3c.dom.Text

/** Updates the cloner and locked attributes. */
fun Element.updateCommonProperties(properties: SvgCommonProperties) {
    if (properties.isInfiniteCloner) {
        setAttribute("cloner", "1")
    } else {
        removeAttribute("cloner")
    }

    // A null lockFlag leaves locked untouched, 0 removes it, and any other value is written as its
    // string.
    properties.lockFlag?.let { lockFlag ->
        if (lockFlag == 0) {
            removeAttribute("locked")
        } else {
            setAttribute("locked", lockFlag.toString())
        }
    }
}

/** Updates the RotationPoint and transform properties of the element. */
fun Element.updateRotation(rotation: SvgRotation, transformName: String = "transform") {
    // If the element contains a mask, the rotation is stored in the text following the mask
    // instead of in attributes.
    val maskElement = tryFindElement("mask")
    if (maskElement == null) {
        // Only attributes that are already present are overwritten and nothing is added; the whole
        // transform value becomes a single rotate(...).
        getAttributeNode("RotationPoint")?.value = formatRotationPoint(rotation)
        getAttributeNode(transformName)?.value = formatTransform(rotation)
    } else {
        (maskElement.nextSibling as? Text)?.apply {
            val original = wholeText
            val updatedRotationPoint =
                original.replace(
                    Regex("RotationPoint=\"\\(.*?\\)\""),
                    "RotationPoint=\"${formatRotationPoint(rotation)}\"",
                )
            val updated = updatedRotationPoint.replace(Regex("rotate\\(.*?\\)"), formatTransform(rotation))
            replaceWholeText(updated)
        }
    }
}

private fun formatRotationPoint(rotation: SvgRotation) =
    "(${rotation.rotationPoint.prec6})"

private fun formatTransform(rotation: SvgRotation) =
    "rotate(${rotation.rotationDeg.prec2},${rotation.rotationPoint.prec2})"
