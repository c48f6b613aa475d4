package com.norletor.iqplayer.util.math

import kotlin.math.max
import kotlin.math.min

/**
 * Nothing enforces left <= right or top <= bottom; toRect passes negative coordinates through.
 */
data class SimpleRect(val left: Double, val top: Double, val right: Double, val bottom: Double)

//region Construction

/**
 * Construct a rectangle from two points
 * @param topLeft Upper left corner
 * @param bottomRight Lower right corner
 * @return Constructed rectangle
 */
fun SimpleRect(topLeft: SimplePoint, bottomRight: SimplePoint) =
        SimpleRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y)
//endregion

//region Properties

/**
 * Top-left corner of the rectangle
 */
val SimpleRect.topLeft
    get() = SimplePoint(left, top)

/**
 * Bottom-right corner of the rectangle
 */
val SimpleRect.bottomRight
    get() = SimplePoint(right, bottom)

/**
 * Width of the rectangle
 */
val SimpleRect.width
    get() = right - left

/**
 * Height of the rectangle
 */
val SimpleRect.height
    get() = bottom - top

/**
 * Center point of the rectangle
 */
val SimpleRect.center
    get() = SimplePoint((left + right) / 2.0, (top + bottom) / 2.0)

/**
 * Size of the rectangle
 */
val SimpleRect.size
    get() = SimplePoint(width, height)
//endregion

//region Instance methods

fun SimpleRect.transform(block: SimplePoint.() -> SimplePoint): SimpleRect =
        SimpleRect(topLeft.block(), bottomRight.block())

/**
 * Adds the point to both corners, so the rectangle moves and keeps its size.
 */
operator fun SimpleRect.plus(point: SimplePoint) =
        transform { this + point }

operator fun SimpleRect.minus(point: SimplePoint) =
        transform { this - point }

/**
 * Scales both corners about the origin, not about the center, so the rectangle also moves unless a
 * corner is at the origin.
 */
operator fun SimpleRect.times(factor: Double) =
        transform { this * factor }

operator fun SimpleRect.div(factor: Double) =
        transform { this / factor }

/**
 * Shared edges count as contained. Top must be above bottom, since height is bottom - top.
 */
operator fun SimpleRect.contains(other: SimpleRect) =
        left <= other.left &&  top <= other.top &&
        right >= other.right && bottom >= other.bottom

/**
 * Shifts by point - center, so the size is kept and the new center equals point.
 */
fun SimpleRect.recenterTo(point: SimplePoint) =
        transform { this + point - center }

/**
 * The smaller ratio makes the scaled rectangle fit inside other, and the shift then centers it.
 * Example: 4x2 into 10x10 gives factor min(2.5, 5) = 2.5, so the result is 10x5 centered in other.
 */
fun SimpleRect.centerInsideOf(other: SimpleRect) =
        times(min(other.width / width, other.height / height)).let { it + other.center - it.center }

/**
 * The larger ratio makes the scaled rectangle cover other, and the overflow is split evenly on
 * both sides.
 */
fun SimpleRect.centerOutsideOf(other: SimpleRect) =
        times(max(other.width / width, other.height / height)).let { it + other.center - it.center }

/**
 * The result has aspect w:h and covers this rectangle. Example: a 10x10 rectangle with 16:9 gives
 * factor 10/9, so the result is about 17.8x10.
 */
fun SimpleRect.expandedToRatio(w: Double, h: Double) =
        SimpleRect(0.0, 0.0, w, h).centerOutsideOf(this)

fun SimpleRect.inset(dx: Double, dy: Double) =
        SimpleRect(left + dx, top + dy, right - dx, bottom - dy)

fun SimpleRect.equals(other: SimpleRect, tolerance: Double) =
        topLeft.equals(other.topLeft, tolerance) &&
        bottomRight.equals(other.bottomRight, tolerance)
//endregion
