/*
 * A workspace event that asks for the page with the given id to be loaded.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

data class LoadPageWorkspaceEvent(override val pageId: UUID) : WorkspaceEvent()
