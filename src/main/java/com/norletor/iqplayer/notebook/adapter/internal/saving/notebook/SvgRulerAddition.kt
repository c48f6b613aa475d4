/*
 * Builds a ruler element with fixed geometry and the given xml:id, passes it with the context
 * document to parseXmlAndImportTo, and hands the result to the context's elementAdder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgRulerAddition(private val context: SvgAdditionContext) : () -> Unit {
    override fun invoke() {
        val element = makeRulerSvg(context.svgId).parseXmlAndImportTo(context.document)
        context.elementAdder(element)
    }

    /**
     * svgId is inserted into a quoted attribute as-is, so it must not contain a double quote or
     * other characters that would break the markup.
     */
    private fun makeRulerSvg(svgId: String): String =
        "<ruler pointx=\"80.00\" pointy=\"80.00\" width=\"465.00\" height=\"60.00\" metric=\"1\" " +
                "dualmeasurement=\"1\" logical-width=\"600\" " +
                "RotationPoint=\"(320.000000,240.000000)\" transform=\"rotate(0.00,87.50,80.00)\" " +
                "xml:id=\"$svgId\" visible=\"1\"/>\n"
}
