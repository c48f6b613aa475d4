/*
 * Moshi-mapped lock holding an integer of lock flags, which must be present in the JSON.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class LppLock (
  val lockFlags: Int
)
