/*
 * Builds a protractor element whose markup is fixed except for its xml:id, passes it with the
 * context document to parseXmlAndImportTo, and hands the result to the context's elementAdder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgProtractorAddition(private val context: SvgAdditionContext) : () -> Unit {
    override fun invoke() {
        val element = makeProtractorSvg(context.svgId).parseXmlAndImportTo(context.document)
        context.elementAdder(element)
    }

    /**
     * Only svgId is interpolated, so every protractor added this way gets the same size, position
     * and rotation.
     */
    private fun makeProtractorSvg(svgId: String): String =
        "<protractor pointx=\"80.00\" pointy=\"80.00\" width=\"400.00\" height=\"216.00\" semi-circle=\"1\" " +
                "RotationPoint=\"(320.000000,240.000000)\" transform=\"rotate(0.00,280.00,280.00)\" " +
                "xml:id=\"$svgId\" visible=\"1\"/>"
}
