/*
 * Bundles what one element addition needs: the target document, a callback that places the built
 * element, and an id that stays fixed once read.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import org.w3c.dom.Document
import org.w3c.dom.Element

internal class SvgAdditionContext(val document: Document,
    val elementAdder: (Element) -> Unit,
    val elementWithDefsProvider: (String) -> List<Element>,
    val svgIdGenerator: () -> String,
    val zipFile: NotebookZipFile) {
    /**
     * The generator runs only on first access, so later reads through this context return the same
     * id.
     */
    val svgId by lazy { svgIdGenerator() }
}
