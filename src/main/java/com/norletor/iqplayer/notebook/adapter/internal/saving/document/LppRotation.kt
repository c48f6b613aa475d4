/*
 * Holds a rotation's type label and angle; both fields are mutable.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class LppRotation(
    var type: String,
    var angle: Double
)
