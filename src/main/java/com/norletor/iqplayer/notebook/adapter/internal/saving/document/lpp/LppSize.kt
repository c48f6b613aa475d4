/*
 * Mutable width and height pair, compared by value and copyable as a data class.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp

internal data class LppSize(
    var w: Double,
    var h: Double,
)
