package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.notebook.adapter.internal.saving.notebook.getColorHex

internal data class LppFill(val type: String, val r: Int?, val g: Int?, val b: Int?) {

    val color: String
        get() = if (r != null && g != null && b != null) "#" + getColorHex((r shl 8 or g) shl 8 or b)
        else type
}
