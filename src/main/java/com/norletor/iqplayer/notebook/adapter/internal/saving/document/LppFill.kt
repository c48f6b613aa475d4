package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.internal.saving.notebook.colorHex

data class LppFill(
    val type: String,
    val r: Int?,
    val g: Int?,
    val b: Int?
) {
    /**
     * Infix calls group left to right, packing r, g and b into one int (1,2,3 gives 0x010203). If
     * any channel is null, type is returned instead.
     */
    val color: String
        get() {
            return if (r != null && g != null && b != null) {
                "#" + (r shl 8 or g shl 8 or b).colorHex
            } else type
        }
}
