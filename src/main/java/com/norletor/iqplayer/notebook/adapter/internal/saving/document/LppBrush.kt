/*
 * Holds a brush's type, RGB components, optional image resource and size, all nullable.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import java.util.UUID

internal data class LppBrush(
    val type: String?,
    val r: Int?,
    val g: Int?,
    val b: Int?,
    val imageResourceId: UUID?,
    val size: LppBrushSize?,
)
