/*
 * Moshi-mapped line style; every field is nullable, so any of them may be absent from the JSON.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class LppLineStyle(
  val dashStyle: LppDashStyle?,
  val startCap: LppLineCap?,
  val endCap: LppLineCap?,
  val lineJoin: String?,
  val mitreLimit: Double?
)
