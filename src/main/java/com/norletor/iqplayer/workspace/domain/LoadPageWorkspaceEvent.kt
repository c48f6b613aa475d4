/*
 * Announces that a page has entered the set of loaded workspace pages.
 */
package com.norletor.iqplayer.workspace.domain

import java.util.UUID

internal data class LoadPageWorkspaceEvent(override val pageId: UUID) : WorkspaceEvent()
