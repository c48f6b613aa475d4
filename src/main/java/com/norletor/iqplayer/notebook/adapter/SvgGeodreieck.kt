package com.norletor.iqplayer.notebook.adapter

/**
 * A Geodreieck shape in SVG space, given by its rotation, position and size.
 */
data class SvgGeodreieck(val rotation: SvgRotation, val x: Double, val y: Double, val width: Double, val height: Double)
