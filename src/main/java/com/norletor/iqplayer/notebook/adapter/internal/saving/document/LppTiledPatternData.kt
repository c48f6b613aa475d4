/*
 * Holds a tiled pattern's data as one string, compared by value.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppTiledPatternData(
    val data: String
)
