/*
 * Parsed text-shape record. Commands serve path shapes, while center and radii serve ellipses, so
 * each of these may be null.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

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
