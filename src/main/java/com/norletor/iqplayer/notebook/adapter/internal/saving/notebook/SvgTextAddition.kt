/*
 * Adds a text annotation by parsing a constant template against the context document, replacing
 * its xml:id with context.svgId, giving each matched id attribute a fresh generated value, and
 * then passing the element to elementAdder.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.util.io.findAttributes
import com.norletor.iqplayer.util.io.parseXmlAndImportTo

/**
 * The template carries its own xml:id, which invoke overwrites before the element is added.
 */
private const val TEXT_SVG =
    """<text RotationPoint="(320.000000,230.000000)" editheight="40.22" editwidth="164.07" forceheight="0" forcewidth="0" language_direction="1" smart-txt-ver="2.10" textdirection="0" theme_anno_style="0" transform="translate(238,41) rotate(0.000,82.037,20.109) scale(1.000,1.000)" visible="1" xml:id="annotation.DBMTD4FOD135R882MHP4N6LLG"></text>"""

internal class SvgTextAddition(
    private val context: SvgAdditionContext
) : () -> Unit {
    override fun invoke() {
        val element = TEXT_SVG.parseXmlAndImportTo(context.document)
        // Without this, every added text element would share the template's literal id.
        element.setAttribute("xml:id", context.svgId)
        // Each attribute returned by the query gets its own svgIdGenerator call, so no two matches
        // share a value.
        element.findAttributes("*//@id").forEach { attribute ->
            attribute.value = context.svgIdGenerator()
        }
        context.elementAdder(element)
    }
}
