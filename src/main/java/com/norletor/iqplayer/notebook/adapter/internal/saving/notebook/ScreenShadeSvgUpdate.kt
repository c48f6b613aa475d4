/*
 * A deferred update, callable as a () -> Unit, that writes the four edges of an SvgScreenShade
 * onto an XML element; nothing changes until invoke runs, and setAttribute replaces any earlier
 * value.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgScreenShade

import org.w3c.dom.Element

internal class ScreenShadeSvgUpdate(
    private val element: Element,
    private val screenShade: SvgScreenShade,
) : () -> Unit {
    override fun invoke() {
        // Each edge is written as a "shade<edge>" attribute
        mapOf(
            "left" to screenShade.left,
            "top" to screenShade.top,
            "right" to screenShade.right,
            "bottom" to screenShade.bottom,
        ).forEach { (key, value) ->
            element.setAttribute("shade$key", value.toString())
        }
    }
}
