/*
 * Carries a page's canvas bounds; the interactor fills the second rectangle from the canvas
 * gridSpec.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

internal data class UpdatePageBoundsWorkspaceEvent(
    override val pageId: UUID,
    val bounds: SimpleRect,
    val defaulViewport: SimpleRect,
) : WorkspaceEvent()
