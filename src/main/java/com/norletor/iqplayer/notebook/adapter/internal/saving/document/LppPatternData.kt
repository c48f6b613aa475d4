/*
 * Pairs a pattern identifier with its data string.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

data class LppPatternData(val id: String, val data: String)
