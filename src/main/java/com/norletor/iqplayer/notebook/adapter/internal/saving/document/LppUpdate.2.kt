package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.notebook.adapter.SvgPoint
import com.norletor.iqplayer.util.math.SimplePoint

const val LPP_LOCK_DELETE: Int = 8
const val LPP_LOCK_HORIZONTAL_MOVE: Int = 256
const val LPP_LOCK_MODIFY: Int = 32
const val LPP_LOCK_MOVE: Int = 1
const val LPP_LOCK_PERMENENT: Int = 64
const val LPP_LOCK_RESIZE: Int = 2
const val LPP_LOCK_ROTATE: Int = 4
const val LPP_LOCK_VERTICAL_MOVE: Int = 128
const val NB_LOCK_ALL: Int = 1
const val NB_LOCK_HORIZONTAL_MOVE: Int = 128
const val NB_LOCK_MODIFY: Int = 16
const val NB_LOCK_MOVE: Int = 2
const val NB_LOCK_NONE: Int = 0
const val NB_LOCK_PROTECTED: Int = 32
const val NB_LOCK_RESIZE: Int = 4
const val NB_LOCK_ROTATE: Int = 8
const val NB_LOCK_VERTICAL_MOVE: Int = 64
const val TWO_PI: Double = 6.283185307179586

// Turns a flat x, y, x, y, ... list into points.
internal fun List<Double>.toPoints(): List<SimplePoint> {
    // Windows of two at step one pair each value with the next, and keeping only even indices
    // leaves real x, y pairs. For example, [1,2,3,4] gives (1,2),(3,4), and [1,2,3] drops the
    // trailing 3.
    return this.asSequence().windowed(size = 2, step = 1) { SimplePoint(it[0], it[1]) }.toList()
        .filterIndexed { index, _ -> index % 2 == 0 }
}

internal fun SimplePoint.toSvg(): SvgPoint {
    return SvgPoint(x = this.x, y = this.y)
}

/**
 * Any type other than "degrees" is taken as already being in radians.
 */
internal val LppRotation.radians: Double get() = if (type == "degrees") Math.toRadians(this.angle) else this.angle
