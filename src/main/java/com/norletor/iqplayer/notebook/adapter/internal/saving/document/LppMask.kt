/*
 * Holds a rectangle as its left, top, right and bottom edges.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppMask(
	val left: Double,
	val top: Double,
	val right: Double,
	val bottom: Double,
)
