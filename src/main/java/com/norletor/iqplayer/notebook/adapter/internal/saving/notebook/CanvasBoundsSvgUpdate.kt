package com.norletor.iqplayer.notebook.adapter.internal.saving.notebook

import com.norletor.iqplayer.notebook.adapter.SvgCanvasBounds

import org.w3c.dom.Element

/**
 * Writes the four canvas edges as "canvas<edge>" attributes of the page's svg element, as
 * ScreenShadeSvgUpdate writes the shade.
 */
internal class CanvasBoundsSvgUpdate(
    private val element: Element,
    private val canvasBounds: SvgCanvasBounds,
) : () -> Unit {
    override fun invoke() {
        mapOf(
            "left" to canvasBounds.left,
            "top" to canvasBounds.top,
            "right" to canvasBounds.right,
            "bottom" to canvasBounds.bottom,
        ).forEach { (key, value) ->
            element.setAttribute("canvas$key", value.prec2)
        }
    }
}
