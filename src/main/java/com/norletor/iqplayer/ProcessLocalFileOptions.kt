/*
 * Options for processing a local file; both flags default to false.
 */
package com.norletor.iqplayer

internal data class ProcessLocalFileOptions(
  val addCreateFlag: Boolean = false,
  val isIqProUnsupportedSource: Boolean = false
)
