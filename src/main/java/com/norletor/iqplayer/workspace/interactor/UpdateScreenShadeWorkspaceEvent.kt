/*
 * A workspace event that holds a page UUID and a nullable SimpleRect screenShade, so null is an
 * accepted value.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

data class UpdateScreenShadeWorkspaceEvent(
    override val pageId: UUID,
    val screenShade: SimpleRect?
) : WorkspaceEvent()
