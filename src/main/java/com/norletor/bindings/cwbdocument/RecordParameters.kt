package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.PointD
import com.norletor.bindings.smartgraphictypes.SizeD

import java.util.UUID

/** An outline: its ARGB colour and line width. */
data class Pen(val color: Int, val width: Float)

/** radii holds the ellipse's width and height. */
class EllipseParameters(val radii: PointD, val pen: Pen)

class GeodreieckParameters(val size: SizeD)

class ImageParameters(val id: UUID, imageSize: SizeD) {
    val size: SizeD = imageSize
}

/** path is an SVG path string. */
class PathParameters(val path: String, val pen: Pen)

class RectangleParameters(val size: SizeD, val pen: Pen, val brush: Brush? = null)

class RulerParameters(val size: SizeD)

/** A null textSize is measured from the font; a null editSize takes the text size. */
class TextParameters(
    val size: SizeD,
    val editSize: SizeD?,
    val textSize: SizeD?,
    val text: String,
    val color: Int,
    val fontFamily: String,
    val fontSize: Double,
    val fontWeight: String
)
