package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect
import com.norletor.iqplayer.util.math.size

/**
 * Player-level description of a page canvas.
 *
 * @param origSize Original size of the canvas; defaults to the size of the bounds.
 * @param gridSpec Underlying grid spec for this canvas; defaults to the bounds.
 */

data class PageCanvas(val bounds: SimpleRect, val origSize: SimplePoint = bounds.size, val gridSpec: SimpleRect = bounds)
