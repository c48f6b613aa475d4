/*
 * Removes one annotation from a page, identified by its id alone.
 */
package com.norletor.iqplayer.workspace.domain

import java.util.UUID

internal data class RemoveAnnotationWorkspaceEvent(
    override val pageId: UUID,
    override val annotationId: UUID,
) : AnnotationIdWorkspaceEvent()
