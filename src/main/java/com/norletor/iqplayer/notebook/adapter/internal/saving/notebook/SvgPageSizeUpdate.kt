/*
 * Invoking it sets the element's width and height attributes from the page size, replacing any
 * earlier values.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgPageSize

import org.w3c.dom.Element

internal class SvgPageSizeUpdate(
    private val element: Element,
    private val pageSize: SvgPageSize,
) : () -> Unit {

    override fun invoke() {
        element.setAttribute("width", pageSize.width.toString())
        element.setAttribute("height", pageSize.height.toString())
    }
}
