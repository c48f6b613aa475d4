/*
 * Mutable rotation holding a type string and an angle that can be reassigned.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppRotation(
    var type: String,
    var angle: Double,
)
