/*
 * Workspace event whose only data is a page id.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

data class ChangePageWorkspaceEvent(
    override val pageId: UUID
) : WorkspaceEvent()
