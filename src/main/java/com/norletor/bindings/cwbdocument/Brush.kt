/*
 * Models the fills a page, style or shape can have as Brush objects with read-only fields: a
 * single colour, two-colour linear or radial gradients (one kind also fading opacity) and hatch
 * patterns. Colours are packed ARGB ints, and each channel accessor unpacks one byte through
 * channel into a float from 0 to 1. makeCopy builds a new object with the same values.
 */
package com.norletor.bindings.cwbdocument

/** How a page, style or shape is filled. */
interface Brush {
    fun makeCopy(): Brush
}

/**
 * Shifts the wanted byte to the bottom, masks it and scales it: for 0x80FF0000 with shift 24, the
 * byte is 128, giving 128/255, about 0.502.
 */
private fun channel(color: Int, shift: Int): Float = ((color ushr shift) and 0xff) / 255f

/** One ARGB colour. */
class SolidBrush(val color: Int) : Brush {
    fun red() = channel(color, 16)
    fun green() = channel(color, 8)
    fun blue() = channel(color, 0)
    fun alpha() = channel(color, 24)

    override fun makeCopy(): Brush = SolidBrush(color)

    /**
     * Only SolidBrush compares by value; the gradient and pattern brushes keep reference equality,
     * so two gradients with the same colours are not equal.
     */
    override fun equals(other: Any?) = other is SolidBrush && other.color == color
    override fun hashCode() = color
}

enum class GradientType { Linear, Radial }

/** A gradient between two ARGB colours. */
open class GradientBrush(val color1: Int, val color2: Int, private val type: GradientType) : Brush {
    fun color1_Red() = channel(color1, 16)
    fun color1_Green() = channel(color1, 8)
    fun color1_Blue() = channel(color1, 0)
    fun color1_Alpha() = channel(color1, 24)
    fun color2_Red() = channel(color2, 16)
    fun color2_Green() = channel(color2, 8)
    fun color2_Blue() = channel(color2, 0)
    fun color2_Alpha() = channel(color2, 24)
    fun gradientType() = type

    override fun makeCopy(): Brush = GradientBrush(color1, color2, type)
}

/** A gradient that also fades from one opacity to another. */
class GradientAlphaBrush(color1: Int, color2: Int, type: GradientType, private val alphaFrom: Float, private val alphaTo: Float) :
    GradientBrush(color1, color2, type) {
    fun alpha_From() = alphaFrom
    fun alpha_To() = alphaTo

    /**
     * Passes gradientType() because the base class keeps type private.
     */
    override fun makeCopy(): Brush = GradientAlphaBrush(color1, color2, gradientType(), alphaFrom, alphaTo)
}

/** A two-colour hatch pattern of the given cell size. */
class PatternBrush(val color1: Int, val color2: Int, private val hatchType: Int, private val width: Int, private val height: Int) : Brush {
    fun color1_Red() = channel(color1, 16)
    fun color1_Green() = channel(color1, 8)
    fun color1_Blue() = channel(color1, 0)
    fun color1_Alpha() = channel(color1, 24)
    fun color2_Red() = channel(color2, 16)
    fun color2_Green() = channel(color2, 8)
    fun color2_Blue() = channel(color2, 0)
    fun color2_Alpha() = channel(color2, 24)
    fun patternType() = hatchType
    fun patternWidth() = width
    fun patternHeight() = height

    override fun makeCopy(): Brush = PatternBrush(color1, color2, hatchType, width, height)
}

enum class ImageFillStyle { Stretch, Repeat, Center, Fit }
