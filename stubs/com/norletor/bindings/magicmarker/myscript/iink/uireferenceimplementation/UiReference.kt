// A stand-in for the handwriting recognition SDK's reference UI helpers, which can't be had here:
// the recognizer stand-in exports no images, so these only hold their settings.
package com.norletor.bindings.magicmarker.myscript.iink.uireferenceimplementation

import android.util.DisplayMetrics
import com.evtatec.iink.Editor
import com.evtatec.iink.IImageDrawer
import com.evtatec.iink.graphics.LineCap
import com.evtatec.iink.graphics.LineJoin

class ImageLoader(val editor: Editor)

class ImageDrawer : IImageDrawer {
    var backgroundColor = 0xFFFFFFFF.toInt()
    var imageLoader: ImageLoader? = null
    private var lineStyle: Triple<LineCap, LineJoin, Float>? = null

    fun setLineStyle(cap: LineCap, join: LineJoin, width: Float) {
        lineStyle = Triple(cap, join, width)
    }
}

class FontMetricsProvider(val metrics: DisplayMetrics, val typefaces: Map<String, android.graphics.Typeface>)
