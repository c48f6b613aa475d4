/*
 * Mutable translation (tx, ty), scale (sx, sy) and rotation r.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppTransform(
    var tx: Double,
    var ty: Double,
    var sx: Double,
    var sy: Double,
    var r: LppRotation
)
