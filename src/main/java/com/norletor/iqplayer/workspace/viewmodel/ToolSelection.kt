package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.touch.adapter.PointerType

/**
 * Selection of [toolType] for a pointer of [pointerType], optionally identified by [pointerId].
 */
data class ToolSelection(val pointerId: Int?,
                         val pointerType: PointerType,
                         val toolType: ToolType)
