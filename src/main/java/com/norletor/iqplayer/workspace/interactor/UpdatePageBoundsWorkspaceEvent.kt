/*
 * A workspace event that carries a page UUID plus two SimpleRect values: the bounds and the
 * defaulViewport rectangle.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

data class UpdatePageBoundsWorkspaceEvent(
    override val pageId: UUID,
    val bounds: SimpleRect,
    val defaulViewport: SimpleRect
) : WorkspaceEvent()
