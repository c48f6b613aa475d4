/*
 * Converts between SimpleRect and Android's Rect and RectF or RectD, edge by edge. Going to RectF
 * narrows doubles to floats and may lose precision.
 */
package com.norletor.iqplayer.util.android

import android.graphics.Rect
import android.graphics.RectF
import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.iqplayer.util.math.SimpleRect
import kotlin.math.roundToInt

fun RectD.toSimpleRect() = SimpleRect(left, top, right, bottom)

fun RectF.toSimpleRect() =
    SimpleRect(left.toDouble(), top.toDouble(), right.toDouble(), bottom.toDouble())

fun SimpleRect.toRectD() = RectD(left, top, right, bottom)

fun SimpleRect.toRectF() =
    RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())

/**
 * Each edge is rounded to the nearest integer with halves rounded up, so 2.5 gives 3 and -2.5
 * gives -2.
 */
fun SimpleRect.toRect() =
    Rect(left.roundToInt(), top.roundToInt(), right.roundToInt(), bottom.roundToInt())
