/*
 * Immutable value holding an annotation's canvas position, integer size, scale and z-order.
 */
package com.norletor.iqplayer.insertion.adapter

/**
 * Data class, so equality and copy() cover all six fields.
 */
data class AnnotationCanvasInfo(
    val x: Double,
    val y: Double,
    val width: Int,
    val height: Int,
    val scale: Double,
    val zIndex: Double,
)
