/*
 * Holds a text shape's geometry: path commands or ellipse center and radii, plus styles;
 * shapeCenter is mutable.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

import com.norletor.iqplayer.util.math.SimplePoint

internal data class LppTextShape(
    val type: String,
    val commands: List<LppCommand>?,
    val center: SimplePoint?,
    val radiusX: Double?,
    val radiusY: Double?,
    val styles: LppTextShapeStyles,
    var shapeCenter: SimplePoint?
)
