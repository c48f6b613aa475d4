/*
 * Workspace event announcing a switch to the page with the given id.
 */
package com.norletor.iqplayer.workspace.domain

import java.util.UUID

data class ChangePageWorkspaceEvent(override val pageId: UUID) : WorkspaceEvent()
