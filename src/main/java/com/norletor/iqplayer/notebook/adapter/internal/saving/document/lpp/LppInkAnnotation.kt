/*
 * Reads ink annotation data into a pen, a pen type, a point list and optional thickness-adjustment
 * values.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

import com.norletor.iqplayer.util.math.SimplePoint

internal class LppInkAnnotation(data: LppAnnotationData, ancestors: List<LppAnnotation>) : LppAnnotation(data, ancestors) {

    private val structure = required(data::structure)
    private val styles = required(data::styles)

    val pen = required(styles::pen)

    val type = styles.penType

    override val points: List<SimplePoint> = required(structure::inkPoints).toSimplePoints()

    /**
     * Without an iprta block, the adjustments default to empty and the multiplier to 1000, the
     * same as LppIprta's defaults.
     */
    val pointsRelativeThicknessAdjustmentsString = structure.iprta?.ta ?: ""
    val pointsRelativeThicknessAdjustmentsMultiplier = structure.iprta?.tam ?: 1000
}
