package com.norletor.iqplayer.cwb.glue

import android.graphics.RectF
import com.norletor.iqplayer.util.math.SimpleRect

/**
 * Whether page updates go through the undo/redo stack.
 */
private const val USE_UNDO_REDO_STACK = false

/**
 * Edges are copied as they are; an inverted rect is not reordered.
 */
private fun SimpleRect.toRectF() = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
