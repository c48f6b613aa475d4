/*
 * Groups the pen, line, pattern and fill settings of a saved element.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

/**
 * Only opacity is required; every other property defaults to null when absent.
 */
data class LppStyles(

    val pen: LppPen? = null,

    val penType: String? = null,

    val opacity: Double,

    val line: LppLineStyle? = null,

    val thicknessScaler: Double? = null,

    val penPattern: LppPenPattern? = null,

    val fill: LppFill? = null

)
