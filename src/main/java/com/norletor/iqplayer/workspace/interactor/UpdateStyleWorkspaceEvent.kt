/*
 * Workspace event announcing a new style for the page with this pageId.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.iqplayer.lesson.domain.PageStyle

import java.util.UUID

data class UpdateStyleWorkspaceEvent(override val pageId: UUID, val style: PageStyle) : WorkspaceEvent()
