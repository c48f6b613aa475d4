/*
 * Bundles an SVG id, a lookup for its elements and the zip file, resolving the element lazily as
 * the last match.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import org.w3c.dom.Element

internal class SvgUpdateContext(
    val svgId: String,
    val elementWithDefsProvider: (String) -> List<Element>,
    val zipFile: NotebookZipFile,
) {
    val element: Element by lazy { elementWithDefsProvider(svgId).last() }
}
