/*
 * Gives "#" plus colorHex of r shl 16 or g shl 8 or b when all channels are set, else type.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.notebook.adapter.internal.saving.notebook.colorHex

internal data class LppFill(val type: String, val r: Int?, val g: Int?, val b: Int?) {

    val color: String
        get() = if (r != null && g != null && b != null) "#" + ((r shl 8 or g) shl 8 or b).colorHex
        else type
}
