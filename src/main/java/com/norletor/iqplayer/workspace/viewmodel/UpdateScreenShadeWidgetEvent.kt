/*
 * Carries a page's screen shade rectangle, possibly null, as widget content.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

data class UpdateScreenShadeWidgetEvent(
    val pageId: UUID,
    val screenShade: SimpleRect?
) : WidgetContentEvent()
