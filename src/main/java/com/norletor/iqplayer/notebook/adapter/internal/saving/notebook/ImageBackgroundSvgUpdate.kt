/*
 * Adds the pattern first, then a full-page rectangle that refers to it by url(#id).
 * backgroundGroup empties the group before the rectangle goes in.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgImageBackground
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.io.tryFindElement

import org.w3c.dom.Document

/**
 * Replaces the page background with the image of the notebook's images folder, tiled from a
 * pattern in the page's defs under [defsId].
 */
internal class ImageBackgroundSvgUpdate(
    private val svgDoc: Document,
    private val defsId: Int,
    private val background: SvgImageBackground,
) : () -> Unit {
    override fun invoke() {
        // A page with no defs gets an empty one, appended as the last child of the svg root.
        val defs = svgDoc.tryFindElement("/svg/defs")
            ?: "<defs />".parseXmlAndImportTo(svgDoc).also { svgDoc.documentElement.appendChild(it) }
        // Removing an earlier pattern with this id keeps the id unique, so url(#id) finds the new
        // pattern.
        svgDoc.tryFindElement("/svg/defs/pattern[@id='$defsId']")?.let { defs.removeChild(it) }
        // The tile and its image share this size, so each tile holds one whole image.
        val width = background.width.prec2
        val height = background.height.prec2
        defs.appendChild(
            ("<pattern id=\"$defsId\" patternUnits=\"userSpaceOnUse\" width=\"$width\" height=\"$height\">" +
                "<image xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"$width\" height=\"$height\" " +
                "xlink:href=\"images/${background.imageName}\" /></pattern>").parseXmlAndImportTo(svgDoc)
        )
        svgDoc.backgroundGroup().appendChild(
            ("<rect x=\"0\" y=\"0\" width=\"100%\" height=\"100%\" fill=\"url(#$defsId)\" />")
                .parseXmlAndImportTo(svgDoc)
        )
    }
}
