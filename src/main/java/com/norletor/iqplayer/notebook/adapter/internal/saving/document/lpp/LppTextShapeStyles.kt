/*
 * Pairs the pen and line style used for a text shape.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppTextShapeStyles(
    val pen: LppPen,
    val line: LppLineStyle
)
