/*
 * Closed set of shape geometries: an ellipse given by center and radius points, or a path of LPP
 * commands.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

internal sealed interface ShapeType {
    data class Ellipse(val center: SimplePoint, val radius: SimplePoint) : ShapeType
    data class Path(val commands: List<LppCommand>) : ShapeType
}
