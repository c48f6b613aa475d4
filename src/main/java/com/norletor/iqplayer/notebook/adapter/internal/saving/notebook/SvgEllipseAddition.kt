/*
 * Adds one ellipse element to the context's document. invoke renders markup carrying the ellipse's
 * fill, stroke colour and stroke width, parses it into the context's document, and passes the new
 * element to the context's element adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgEllipse
import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgEllipseAddition(
    private val context: SvgAdditionContext,
    private val ellipse: SvgEllipse
) : () -> Unit {

    override fun invoke() {
        // Reading svgId here triggers the context's lazy id generation if nothing has read it yet.
        val svgStr = makePathSvg(context.svgId,ellipse)
        val newEllipseEl = parseXmlAndImportTo(svgStr, context.document)
        context.elementAdder(newEllipseEl)
    }

    /**
     * Centre, radii, rotation and fade attributes are literals. Stroke gets a '#' placed before
     * colorHex, while fill is inserted exactly as given.
     */
    private fun makePathSvg(svgId: String,ellipse: SvgEllipse): String {
        return """<ellipse cx="61.59" cy="63.27" rx="35.56" ry="35.56" shapename="0" fill="${ellipse.fillColor}"  stroke="#${ellipse.strokeColor.colorHex}" stroke-width="${ellipse.strokeWidth}" fade-time="6" fade-enable="0" RotationPoint="(61.588619,63.273621)" transform="rotate(0.00,61.59,63.27)" xml:id="${svgId}"/>"""
    }
}
