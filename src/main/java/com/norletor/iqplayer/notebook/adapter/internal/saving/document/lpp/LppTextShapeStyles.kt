package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

/**
 * Both styles are non-null; LppTextInShapeAnnotation reads pen and line from here.
 */
data class LppTextShapeStyles(
    val pen: LppPen,
    val line: LppLineStyle
)
