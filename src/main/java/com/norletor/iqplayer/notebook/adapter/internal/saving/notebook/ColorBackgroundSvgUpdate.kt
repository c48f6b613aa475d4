package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgColorBackground
import com.norletor.iqplayer.util.io.parseXmlAndImportTo
import com.norletor.iqplayer.util.io.removeChildElements
import com.norletor.iqplayer.util.io.tryFindElement

import org.w3c.dom.Document
import org.w3c.dom.Element

/**
 * Replaces the page background with one rectangle of the colour over the whole page.
 */
internal class ColorBackgroundSvgUpdate(
    private val svgDoc: Document,
    private val background: SvgColorBackground,
) : () -> Unit {
    override fun invoke() {
        svgDoc.backgroundGroup().appendChild(
            ("<rect x=\"0\" y=\"0\" width=\"100%\" height=\"100%\" fill=\"#${background.color.colorHex}\" />")
                .parseXmlAndImportTo(svgDoc)
        )
    }
}

/**
 * The page's emptied background group, made as the first element after the title when the page
 * has none.
 */
internal fun Document.backgroundGroup(): Element {
    val group = tryFindElement("/svg/g[@class='background']")
        ?: "<g class=\"background\" />".parseXmlAndImportTo(this).also { group ->
            val title = tryFindElement("/svg/title")
            documentElement.insertBefore(group, title?.nextSibling ?: documentElement.firstChild)
        }
    group.removeChildElements()
    return group
}
