/*
 * Base for workspace update events that point to a single annotation by id.
 */
package com.norletor.iqplayer.workspace.domain

import java.util.UUID

sealed class AnnotationIdWorkspaceEvent : WorkspaceUpdateEvent() {
    abstract val annotationId: UUID
}
