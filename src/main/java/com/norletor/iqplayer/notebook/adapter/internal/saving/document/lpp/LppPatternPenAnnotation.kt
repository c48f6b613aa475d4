/*
 * Pen annotation with a pattern that reads structure and styles through required, takes pen and
 * pattern from styles, and builds its points from the ink points.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal class LppPatternPenAnnotation(
    data: LppAnnotationData,
    ancestors: List<LppAnnotation>
) : LppAnnotation(data, ancestors) {
    private val structure = required(data::structure)
    private val styles = required(data::styles)

    /**
     * Falls back to 1.0 when thicknessScaler is null, instead of going through required.
     */
    val scaler = styles.thicknessScaler ?: 1.0

    val pen = required(styles::pen)
    val pattern = required(styles::penPattern)

    override val points = required(structure::inkPoints).toSimplePoints()
}
