/*
 * Base for workspace update events that identify one annotation by id.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

sealed class AnnotationIdWorkspaceEvent : WorkspaceUpdateEvent() {
    abstract val annotationId: UUID

}
