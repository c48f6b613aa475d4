/*
 * Adds a fixed-geometry rectangular SVG path filled and stroked from the given shape, and passes
 * it to the context's element adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgPath
import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgPathAddition(
    private val context: SvgAdditionContext,
    private val path: SvgPath
) : () -> Unit {
    override fun invoke() {
        val elementToBeAdded = makePathSvg(context.svgId, path).parseXmlAndImportTo(context.document)

        context.elementAdder(elementToBeAdded)
    }

    /**
     * The fill is inserted as given, while the stroke gets a "#" prefix; RotationPoint is the
     * rectangle's centre, e.g. (20.5751 + 353.8936) / 2 = 187.234 and (17 + 109.5486) / 2 =
     * 63.274.
     */
    private fun makePathSvg(svgId: String, path: SvgPath) =
        """<path fill-rule="evenodd" slscaler="0.033333" d="M20.5751 17.0000 L353.8936 17.0000 L353.8936 109.5486 L20.5751 109.5486 z" shapename="3" fill="${path.fillColor}" stroke="#${path.strokeColor.colorHex}" stroke-width="${path.strokeWidth}" fade-time="6" fade-enable="0" RotationPoint="(187.234436,63.274292)" transform="rotate(0.00,187.23,63.27)" xml:id="$svgId" />"""
}
