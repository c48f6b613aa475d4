/*
 * Adds one geodreieck element with fixed position, size and rotation. invoke builds the markup
 * around the context's id, imports it into the context's document and passes it to the element
 * adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgGeodreieckAddition(private val context: SvgAdditionContext) : () -> Unit {
    override fun invoke() {
        val svgStr = makeGeodreieckSvg(context.svgId)
        val newGeodreieckEl = parseXmlAndImportTo(svgStr, context.document)
        context.elementAdder(newGeodreieckEl)
    }

    /**
     * Only xml:id varies between calls, so every call yields identical geometry.
     */
    private fun makeGeodreieckSvg(svgId: String): String {
        return """<geodreieck pointx="80.00" pointy="80.00" width="440.00" height="220.00" RotationPoint="(320.000000,240.000000)" transform="rotate(0.00,300.00,300.00)" xml:id="$svgId" visible="1"/>"""
    }

}
