/*
 * Brush size held as two non-null doubles, w and h.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppBrushSize(
    val w: Double,
    val h: Double
)
