/*
 * A workspace event that carries only the UUID of its target page.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

data class ResetPageWorkspaceEvent(override val pageId: UUID) : WorkspaceEvent()
