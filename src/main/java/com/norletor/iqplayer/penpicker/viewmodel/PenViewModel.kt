package com.norletor.iqplayer.penpicker.viewmodel

import com.norletor.boardtoolid.ToolID

/**
 * ViewModel containing a Pen's Tool ID and a full PenConfiguration object.
 */
data class PenViewModel(
    val toolID: ToolID,
    val penConfiguration: PenConfiguration
)
