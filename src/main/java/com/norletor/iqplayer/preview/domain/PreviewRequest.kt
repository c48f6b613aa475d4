/*
 * Describes a preview wanted for one page at a given size; saving defaults to off.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.util.math.SimplePoint
import java.util.UUID

data class PreviewRequest(
    val pageId: UUID,
    val size: SimplePoint,
    val mustBeSaved: Boolean = false
)
