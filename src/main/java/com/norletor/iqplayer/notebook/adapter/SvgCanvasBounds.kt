/*
 * Carries canvas edge coordinates that SvgPageEditor.updateCanvasBounds saves for a page.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgCanvasBounds(
    val left: Double,
    val top: Double,
    val right: Double,
    val bottom: Double,
)
