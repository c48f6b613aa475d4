/*
 * Carries a page style, which comes from a STYLE event or from a snapshot.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.iqplayer.lesson.domain.PageStyle
import java.util.UUID

internal data class UpdateStyleWorkspaceEvent(
    override val pageId: UUID,
    val style: PageStyle,
) : WorkspaceEvent()
