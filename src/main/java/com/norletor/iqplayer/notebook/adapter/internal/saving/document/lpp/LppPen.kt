/*
 * Pen settings made of a stroke colour, a width and a nullable highlighter flag.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppPen(
    val stroke: LppColor,
    val width: Double,
    val isHighlighter: Boolean?,
)
