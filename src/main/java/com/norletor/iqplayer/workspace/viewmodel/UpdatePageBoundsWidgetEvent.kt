package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

/**
 * For the page with [pageId], set its [bounds].
 */
data class UpdatePageBoundsWidgetEvent(val pageId: UUID,
                                       val bounds: SimpleRect) : WidgetContentEvent()
