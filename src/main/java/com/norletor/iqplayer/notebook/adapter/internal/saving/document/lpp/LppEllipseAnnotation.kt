/*
 * Builds an ellipse annotation from parsed data, reading structure, styles and each needed value
 * through required, and turns the center and radii into an outline point list once at
 * construction.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

internal class LppEllipseAnnotation(data: LppAnnotationData, ancestors: List<LppAnnotation>) :
    LppAnnotation(data, ancestors) {
    private val structure = required(data:: structure)
    private val styles = required(data:: styles)
    /**
     * radiusX becomes the point's x and radiusY its y.
     */
    val radius = SimplePoint(required(structure::radiusX), required(structure::radiusY))
    val pen = required(styles::pen)
    val fill = required(styles::fill)

    override val points: List<SimplePoint> = ellipseToSimplePoints(required(structure::center), radius)
}
