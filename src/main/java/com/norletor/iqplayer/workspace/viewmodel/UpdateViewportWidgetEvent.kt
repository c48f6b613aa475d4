/*
 * Carries a page's viewport rectangle, which is non-null, as widget content.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

data class UpdateViewportWidgetEvent(val pageId: UUID, val viewport: SimpleRect) : WidgetContentEvent()
