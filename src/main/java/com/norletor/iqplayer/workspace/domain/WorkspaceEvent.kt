/*
 * Sealed root of all workspace events; each event targets one page by id.
 */
package com.norletor.iqplayer.workspace.domain

import java.util.UUID

internal sealed class WorkspaceEvent {

    abstract val pageId: UUID
}
