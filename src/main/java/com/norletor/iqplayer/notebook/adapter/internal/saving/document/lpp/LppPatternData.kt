/*
 * Pairs a pattern id string with its data string, compared by value as a data class.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppPatternData(
    val id: String,
    val data: String
)
