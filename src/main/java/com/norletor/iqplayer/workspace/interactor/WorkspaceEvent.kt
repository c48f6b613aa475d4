/*
 * Sealed root of workspace events; every event names its page.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

sealed class WorkspaceEvent {
    abstract val pageId: UUID
}
