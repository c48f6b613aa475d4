/*
 * Holds an ink layer's type plus optional pen and pattern data.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppInkLayer(
    val type: String,
    val pen: LppPen?,
    val patternData: LppPatternData?,
    val tiledPatternData: LppTiledPatternData?
)
