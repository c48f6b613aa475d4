/*
 * Holds one ink layer's type with its optional pen and pattern data.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppInkLayer(
    val type: String,
    val pen: LppPen?,
    val patternData: LppPatternData?,
    val tiledPatternData: LppTiledPatternData?
)
