/*
 * Carries a viewport change; it is emitted from page viewports and is also written back by
 * updateContent.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

internal data class UpdateViewportWorkspaceEvent(
    override val pageId: UUID,
    val viewport: SimpleRect,
) : WorkspaceUpdateEvent()
