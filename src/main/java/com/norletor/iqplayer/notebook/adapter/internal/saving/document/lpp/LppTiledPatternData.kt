/*
 * Holds a tiled pattern's content as one string.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

data class LppTiledPatternData(
    val data: String
)
