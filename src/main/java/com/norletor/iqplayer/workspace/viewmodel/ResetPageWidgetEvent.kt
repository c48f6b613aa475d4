package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

/**
 * Reset the widget for this [pageId] with the layout given by [bounds], [viewport] and the
 * optional [screenShade].
 */
data class ResetPageWidgetEvent(val pageId: UUID,
                                val bounds: SimpleRect,
                                val viewport: SimpleRect,
                                val screenShade: SimpleRect?) : WidgetEvent()
