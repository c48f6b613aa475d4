package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

/**
 * Contains color info from LPP annotation data.
 */
internal data class LppColor(val type: String, val r: Int, val g: Int, val b: Int) {

    /**
     * Converts RGB color components into a packed RGB color.
     */
    val color: Int get() = (r shl 8 or g shl 8 or b)

}
