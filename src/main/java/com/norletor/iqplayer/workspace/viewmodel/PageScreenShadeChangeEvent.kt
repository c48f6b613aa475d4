/*
 * Carries a screen shade change for one page, identified by its UUID, with a nullable shade rect.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

data class PageScreenShadeChangeEvent(
    val isEcho: Boolean,
    val pageId: UUID,
    val screenShade: SimpleRect?
)
