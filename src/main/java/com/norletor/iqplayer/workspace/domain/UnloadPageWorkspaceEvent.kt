/*
 * Announces that a page left the loaded set and its streams have stopped.
 */
package com.norletor.iqplayer.workspace.domain

import java.util.UUID

internal data class UnloadPageWorkspaceEvent(override val pageId: UUID) : WorkspaceEvent()
