/*
 * A workspace event that holds just a page UUID, so two instances are equal when their UUIDs
 * match.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

data class UnloadPageWorkspaceEvent(override val pageId: UUID) : WorkspaceEvent()
