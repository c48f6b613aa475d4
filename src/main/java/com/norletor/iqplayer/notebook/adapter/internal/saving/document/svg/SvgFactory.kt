package com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg

import com.norletor.iqplayer.notebook.adapter.SvgAnnotation
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.util.math.SimpleRect

/**
 * Provides a set of values derived from an LppAnnotation and useful in the creation of
 * an SvgAnnotation.
 */
internal interface SvgFactory {
    /**
     * In SvgFactoryBase, bounds, radians and scale are computed lazily, once, from points and the
     * ancestor chain.
     */
    val bounds: SimpleRect
    val radians: Double
    val scale: SimplePoint
    val absScale: SimplePoint
    val points: List<SimplePoint>
    fun create(): SvgAnnotation
}
