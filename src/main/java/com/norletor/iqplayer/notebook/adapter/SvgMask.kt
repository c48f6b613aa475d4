package com.norletor.iqplayer.notebook.adapter

/**
 * The visible rectangle of a masked image, in page coordinates.
 */
data class SvgMask(val x: Double, val y: Double, val width: Double, val height: Double)
