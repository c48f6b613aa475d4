/*
 * Holds geometry and content values as one read-only record; every field defaults to null, so
 * callers pass only the named arguments they need.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint
import java.util.UUID

/**
 * As a data class, instances are equal when all twenty-one fields match, and copy changes chosen
 * fields only.
 */
internal data class LppStructure(
    val commands: List<LppCommand>? = null,
    val startPoint: SimplePoint? = null,
    val endPoint: SimplePoint? = null,
    val radiusX: Double? = null,
    val radiusY: Double? = null,
    val inkPoints: List<Double>? = null,
    val iprta: LppIprta? = null,
    val width: Double? = null,
    val height: Double? = null,
    val imageResourceId: UUID? = null,
    val center: SimplePoint? = null,
    val inkLayers: List<LppInkLayer>? = null,
    val xmlContent: String? = null,
    val shape: LppTextShape? = null,
    val startx: Double? = null,
    val endx: Double? = null,
    val y: Double? = null,
    val rY: Double? = null,
    val start: Double? = null,
    val sweep: Double? = null,
    val rX: Double? = null
)
