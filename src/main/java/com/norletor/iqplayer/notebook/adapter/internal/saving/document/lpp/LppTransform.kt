/*
 * Mutable transform record in which all five fields are var, so holders can change it in place.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppTransform(
    var tx: Double,
    var ty: Double,
    var sx: Double,
    var sy: Double,
    var r: LppRotation
)
