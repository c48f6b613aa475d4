/*
 * Holds Int edges, unlike SvgCanvasBounds' doubles, saved by SvgPageEditor.updateScreenShade.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgScreenShade(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
)
