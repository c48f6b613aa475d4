// A stand-in for the handwriting recognition SDK's graphics types, which can't be had here.
package com.evtatec.iink.graphics

enum class LineCap { BUTT, ROUND, SQUARE }

enum class LineJoin { MITER, ROUND, BEVEL }

class Point(@JvmField var x: Float, @JvmField var y: Float)
