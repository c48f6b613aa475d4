/*
 * Update event with a page's new viewport; updateContent applies it through setViewport.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.iqplayer.util.math.SimpleRect

import java.util.UUID

data class UpdateViewportWorkspaceEvent(
    override val pageId: UUID,
    val viewport: SimpleRect,
) : WorkspaceUpdateEvent()
