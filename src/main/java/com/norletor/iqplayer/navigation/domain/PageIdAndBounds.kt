/*
 * Pairs a page's UUID with its rectangle bounds.
 */
package com.norletor.iqplayer.navigation.domain

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

internal data class PageIdAndBounds(val pageId: UUID, val bounds: SimpleRect)
