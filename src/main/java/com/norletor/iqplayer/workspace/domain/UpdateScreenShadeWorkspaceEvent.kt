/*
 * Sets a page's screen shade; a null value is forwarded exactly as the page event supplied it.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

internal data class UpdateScreenShadeWorkspaceEvent(
    override val pageId: UUID,
    val screenShade: SimpleRect?,
) : WorkspaceEvent()
