package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

/**
 * A line end, such as "ArrowStart", "Circle", "Diamond" or "Square".
 */
internal data class LppLineCap(val type: String)
