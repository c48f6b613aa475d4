/*
 * Packs float color channels into an ARGB Int, with overloads for ColorF and for fully opaque
 * colors.
 */
package com.norletor.iqplayer.util.moshi

import com.norletor.bindings.smartgraphictypes.ColorF

fun parseFloatsToColor(color: ColorF): Int = parseFloatsToColor(color.red, color.green, color.blue, color.alpha)

fun parseFloatsToColor(red: Float, green: Float, blue: Float): Int = parseFloatsToColor(red, green, blue, 1F)

// Packs channels in the 0..1 range into an ARGB int
fun parseFloatsToColor(red: Float, green: Float, blue: Float, alpha: Float): Int {
    // toInt truncates, so 0.5 gives 127. Red 1, green 0.5, blue 0 and alpha 1 pack to 0xFF7F0000.
    val r = (255 * red).toInt()
    val g = (255 * green).toInt()
    val b = (255 * blue).toInt()
    val a = (255 * alpha).toInt()
    return (a shl 24) or (r shl 16) or (g shl 8) or b
}
