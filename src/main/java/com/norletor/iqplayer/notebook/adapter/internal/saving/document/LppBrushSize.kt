/*
 * Holds a brush's width and height as non-null doubles.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppBrushSize(
    val w: Double,
    val h: Double,
)
