/*
 * Describes one pointer's change with its position and action; only toolId can be reassigned.
 */
package com.norletor.iqplayer.touch.adapter

import com.norletor.boardtoolid.ToolID

data class PointerEvent(
    var toolId: ToolID,
    val pointerId: Int,
    val pointerType: PointerType,
    val positionX: Double,
    val positionY: Double,
    val action: PointerAction,
)
