/*
 * Groups pen, line, pattern and fill settings; opacity has no default and must always be given,
 * while every other field defaults to null.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppStyles(
    val pen: LppPen? = null,
    val penType: String? = null,
    val opacity: Double,
    val line: LppLineStyle? = null,
    val thicknessScaler: Double? = null,
    val penPattern: LppPenPattern? = null,
    val fill: LppFill? = null
)
