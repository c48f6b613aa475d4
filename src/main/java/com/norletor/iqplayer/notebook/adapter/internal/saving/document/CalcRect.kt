/*
 * Implements Rect with four stored double edges; as a data class, instances compare by value.
 */
package com.norletor.iqplayer.notebook.adapter.internal.saving.document

internal data class CalcRect(
    override val left: Double,
    override val top: Double,
    override val right: Double,
    override val bottom: Double
) : Rect
