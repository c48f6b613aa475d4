/*
 * Brush settings; every field, from type and r, g, b to size, may be null.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import java.util.UUID

internal data class LppBrush(
    val type: String?,
    val r: Int?,
    val g: Int?,
    val b: Int?,
    val imageResourceId: UUID?,
    val size: LppBrushSize?,
)
