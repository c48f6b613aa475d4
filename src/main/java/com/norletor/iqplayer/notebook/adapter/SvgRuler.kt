/*
 * Holds a rotated ruler's position, size and whole-number logical width.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgRuler(
    val rotation: SvgRotation,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double,
    val logicalWidth: Int
)
