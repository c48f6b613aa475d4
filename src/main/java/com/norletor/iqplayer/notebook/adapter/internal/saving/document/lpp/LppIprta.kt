/*
 * Holds thickness adjustments, their multiplier and an optional size, each with a default.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppIprta(
    val ta: String = "",
    val tam: Int = 1000,
    val gbs: LppSize? = null
)
