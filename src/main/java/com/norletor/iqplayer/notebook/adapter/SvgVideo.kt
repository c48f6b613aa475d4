/*
 * Holds a rotated video's position and size in double coordinates.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgVideo(
    val rotation: SvgRotation,
    val x: Double,
    val y: Double,
    val width: Double,
    val height: Double
)
