/*
 * Moshi-mapped mask rectangle given by its left, top, right and bottom edges, all required.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class LppMask(
  val left: Double,
  val top: Double,
  val right: Double,
  val bottom: Double
)
