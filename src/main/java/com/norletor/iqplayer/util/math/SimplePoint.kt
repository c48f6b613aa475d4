/*
 * Gives 2D point arithmetic as extension operators on an immutable pair of Doubles, and each
 * operation returns a new SimplePoint. The same type also serves as a size, which toRect turns
 * into a rectangle anchored at the origin.
 */
package com.norletor.iqplayer.util.math

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * A point, or a size when x and y are a width and a height.
 */
data class SimplePoint(val x: Double, val y: Double) {
    companion object {
        val origin = SimplePoint(0.0, 0.0)
    }
}

/**
 * roundToInt rounds halves up, so 2.5 gives 3, while round below uses rint and gives 2.0.
 */
val SimplePoint.intX get() = x.roundToInt()
val SimplePoint.intY get() = y.roundToInt()

operator fun SimplePoint.unaryMinus() = SimplePoint.origin - this
operator fun SimplePoint.plus(other: SimplePoint) = SimplePoint(this.x + other.x, this.y + other.y)
operator fun SimplePoint.plus(value: Double) = SimplePoint(this.x + value, this.y + value)
operator fun SimplePoint.minus(other: SimplePoint) = SimplePoint(this.x - other.x, this.y - other.y)
operator fun SimplePoint.minus(value: Double) = SimplePoint(this.x - value, this.y - value)
operator fun SimplePoint.times(factor: Double) = SimplePoint(this.x * factor, this.y * factor)
operator fun SimplePoint.times(other: SimplePoint) = SimplePoint(this.x * other.x, this.y * other.y)
operator fun SimplePoint.div(factor: Double) = SimplePoint(this.x / factor, this.y / factor)
/**
 * A zero component in the divisor gives Infinity or NaN rather than throwing.
 */
operator fun SimplePoint.div(other: SimplePoint) = SimplePoint(this.x / other.x, this.y / other.y)

/**
 * The angle is in radians, using the standard rotation matrix about the origin: (1, 0) rotated by
 * PI / 2 gives about (0, 1).
 */
fun SimplePoint.rotate(angle: Double) = SimplePoint(
        x = this.x * cos(angle) - this.y * sin(angle),
        y = this.x * sin(angle) + this.y * cos(angle)
)
fun SimplePoint.round() = SimplePoint(Math.rint(x), Math.rint(y))
/**
 * This is an overload, not the data class equals, and the strict < makes a difference exactly
 * equal to the tolerance count as unequal.
 */
fun SimplePoint.equals(other: SimplePoint, tolerance: Double) = abs(this.x - other.x) < tolerance && abs(this.y - other.y) < tolerance

fun SimplePoint.toRect() = SimpleRect(0.0, 0.0, this.x, this.y)
fun SimplePoint.toAbsolute() = SimplePoint(abs(x), abs(y))
