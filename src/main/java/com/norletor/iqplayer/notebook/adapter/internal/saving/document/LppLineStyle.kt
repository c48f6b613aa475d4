/*
 * Holds a line's dash style, optional start and end caps, and join.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppLineStyle(
	val dash: LppDashStyle,
	val startCap: LppLineCap?,
	val endCap: LppLineCap?,
	val lineJoin: String?
)
