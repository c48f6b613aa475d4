/*
 * Pairs a rotation angle in degrees with the point it turns around.
 */
package com.norletor.iqplayer.notebook.adapter

data class SvgRotation(
    val rotationDeg: Double,
    val rotationPoint: SvgPoint,
)
