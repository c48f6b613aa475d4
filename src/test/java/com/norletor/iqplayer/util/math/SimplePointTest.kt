/*
 * Checks SimplePoint's per-axis arithmetic, its two rounding rules and its rotation, and checks
 * SimpleRect's fit of one rectangle inside another with the aspect ratio kept.
 */
package com.norletor.iqplayer.util.math

import kotlin.math.PI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SimplePointTest {

    @Test
    fun arithmeticWorksPerAxis() {
        val a = SimplePoint(3.0, 4.0)
        val b = SimplePoint(1.0, 2.0)

        assertEquals(SimplePoint(4.0, 6.0), a + b)
        assertEquals(SimplePoint(2.0, 2.0), a - b)
        assertEquals(SimplePoint(6.0, 8.0), a * 2.0)
        // Division is per axis as well: 3/1 and 4/2 give (3, 2).
        assertEquals(SimplePoint(3.0, 2.0), a / b)
        assertEquals(SimplePoint(-3.0, -4.0), -a)
        assertEquals(SimplePoint.origin, a - a)
    }

    @Test
    fun intCoordinatesRoundTiesUpWhileRoundGoesToEven() {
        // Both coordinates are ties. intX rounds 2.5 up to 3 and intY rounds -2.5 up to -2, while
        // round() goes to the even neighbour on each axis, giving (2, -2).
        val p = SimplePoint(2.5, -2.5)

        assertEquals(3, p.intX)
        assertEquals(-2, p.intY)
        assertEquals(SimplePoint(2.0, -2.0), p.round())
    }

    @Test
    fun rotateTurnsCounterClockwiseInRadians() {
        val rotated = SimplePoint(1.0, 0.0).rotate(PI / 2)

        assertTrue(rotated.equals(SimplePoint(0.0, 1.0), 1e-9))
    }

    @Test
    fun rectangleIsScaledAndCenteredInsideAnother() {
        // The 4 by 2 rectangle is scaled by 2.5 to 10 by 5 and centred vertically: its top is (10
        // - 5) / 2 = 2.5 and its bottom is 7.5.
        val fitted = SimpleRect(0.0, 0.0, 4.0, 2.0).centerInsideOf(SimpleRect(0.0, 0.0, 10.0, 10.0))

        assertEquals(SimpleRect(0.0, 2.5, 10.0, 7.5), fitted)
        assertEquals(SimplePoint(10.0, 5.0), fitted.size)
    }
}
