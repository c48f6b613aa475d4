/*
 * Pairs the pen and line style for a text shape.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppTextShapeStyles(
    val pen: LppPen,
    val line: LppLineStyle
)
