/*
 * Adds one image element at a fixed position and size. invoke renders the markup around the
 * context's id, imports it into the context's document and hands it to the element adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgImageAddition(private val context: SvgAdditionContext) : () -> Unit {
    override fun invoke() {
        val svgStr = makeImageSvg(context.svgId)
        val newImageEl = parseXmlAndImportTo(svgStr, context.document)
        context.elementAdder(newImageEl)
    }

    /**
     * The xlink prefix is declared on the element itself, so xlink:href resolves within this
     * string alone.
     */
    private fun makeImageSvg(svgId: String): String {
        return """<image xmlns:xlink="http://www.w3.org/1999/xlink" x="0.00" y="13.00" width="800.00" height="420.32" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,400.00,223.16)" xml:id="$svgId" visible="1" xlink:href="images/PLACEHOLDER.jpg" />"""
    }
}
