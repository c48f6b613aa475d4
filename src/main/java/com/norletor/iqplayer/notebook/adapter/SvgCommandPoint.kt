/*
 * Pairs a path command letter with x and y coordinates.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgCommandPoint(
    val letter: Char,
    val x: Double,
    val y: Double,
) {
    /**
     * Builds a letter-only command, with both x and y set to NaN.
     */
    constructor(letter: Char) : this(letter, Double.NaN, Double.NaN)
}
