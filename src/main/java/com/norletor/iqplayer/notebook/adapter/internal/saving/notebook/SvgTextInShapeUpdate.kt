/*
 * Refreshes the two-part text-in-ellipse and text-in-path annotations by handing each child
 * element to its own updater.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgTextInEllipse
import com.norletor.iqplayer.notebook.adapter.SvgAnnotation.SvgTextInPath
import com.norletor.iqplayer.util.io.tryFindElement
import org.w3c.dom.Element

fun updateSvgTextInEllipse(textInEllipse: SvgTextInEllipse, annotation: Element) {
    // Both children are looked up before any update, so if one is missing the whole element stays
    // unchanged rather than half updated.
    val ellipse = annotation.tryFindElement("ellipse") ?: return
    val text = annotation.tryFindElement("text") ?: return

    updateSvgEllipse(textInEllipse.ellipse, ellipse)
    updateSvgText(textInEllipse.text, text)
}

fun updateSvgTextInPath(textInPath: SvgTextInPath, annotation: Element) {
    val path = annotation.tryFindElement("path") ?: return
    val text = annotation.tryFindElement("text") ?: return

    updateSvgPath(textInPath.path, path)
    updateSvgText(textInPath.text, text)
}
