package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

/**
 * A pattern pen's pattern: "Paintbrush", "RadialGradient" or "Crayon".
 */
internal data class LppPenPattern(val type: String)
