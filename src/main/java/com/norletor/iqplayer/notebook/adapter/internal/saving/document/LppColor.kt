/*
 * Holds a color's type and its RGB components.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppColor(
    val type: String,
    val r: Int,
    val g: Int,
    val b: Int,
) {
    /**
     * Infix calls associate left, so this is (((r shl 8) or g) shl 8) or b; r=1, g=2, b=3 gives
     * 66051.
     */
    val color
        get() = (r shl 8 or g shl 8) or b
}
