/*
 * An axis-aligned box given by its four edge coordinates as Doubles.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal interface Rect {
    val left: Double
    val right: Double
    val top: Double
    val bottom: Double
}
