/*
 * Grows a page canvas to the fixed more-space size around its current center, keeping its original
 * size and grid spec.
 */
package com.norletor.iqplayer.canvas.sharedviewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.util.math.center
import com.norletor.iqplayer.util.math.height
import com.norletor.iqplayer.util.math.width
import com.norletor.iqplayer.util.math.recenterTo
import com.norletor.iqplayer.util.math.toRect
import com.norletor.iqplayer.util.ui.MORE_SPACE_SIZE

fun PageCanvas.isMoreSpaceAvailable(): Boolean {
  // Both dimensions must be more than 1 unit below the target size; if either is within 1 of it,
  // no more space is available.
  return ((bounds.width < MORE_SPACE_SIZE.x - 1)
    && bounds.height < MORE_SPACE_SIZE.y - 1)
}

fun PageCanvas.withMoreSpace(): PageCanvas {
  if (!isMoreSpaceAvailable()) {
    // already as big as we can get it
    return this
  }

  return PageCanvas(
    MORE_SPACE_SIZE.toRect().recenterTo(bounds.center),
    origSize,
    gridSpec
  )
}
