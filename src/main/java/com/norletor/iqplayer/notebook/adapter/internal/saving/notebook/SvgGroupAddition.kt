/*
 * Adds an empty group element with a class, a fixed rotation and the context's id, using the
 * context's document and element adder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.parseXmlAndImportTo

internal class SvgGroupAddition(private val context: SvgAdditionContext) : () -> Unit {
    override fun invoke() {
        val svgStr = makeGroupSvg(context.svgId)
        val newGroupEl = parseXmlAndImportTo(svgStr, context.document)
        context.elementAdder(newGroupEl)
    }

    /**
     * The element is self-closing, so it has no children when added.
     */
    private fun makeGroupSvg(svgId: String): String {
        return """<g class="group" xbk_transform="rotate(0.00,162.66,81.39)" xml:id="$svgId" />"""
    }
}
