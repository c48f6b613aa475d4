package com.norletor.bindings.whiteboard.tools

/** Touching pans and zooms the canvas. */
class PanZoomProperties : ToolProperties {
    companion object {
        @JvmField
        val DEFAULT = PanZoomProperties()
    }
}

/** Touching erases. */
class EraserProperties : ToolProperties

/** Touching selects; the mode says how (1: tap or lasso). */
class SelectionProperties(val mode: Int) : ToolProperties
