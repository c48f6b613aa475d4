package com.norletor.iqplayer.notebook.adapter

/**
 * A point in the page's SVG coordinates.
 */
data class SvgPoint(val x: Double, val y: Double)
