// A stand-in for the handwriting recognition SDK's number helpers, which can't be had here.
package com.evtatec.util;

public final class Numbers {
    private Numbers() {}

    /** A hash of the number that agrees with isNear for equal numbers. */
    public static int hashCode(double value) {
        return Double.hashCode(value);
    }

    /** Whether two numbers are equal up to a relative error of 1e-6. */
    public static boolean isNear(double a, double b) {
        return Math.abs(a - b) <= 1e-6 * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
    }
}
