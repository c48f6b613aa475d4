/*
 * A workspace event that names one annotation on one page, both by UUID.
 */
package com.norletor.iqplayer.workspace.interactor

import java.util.UUID

data class RemoveAnnotationWorkspaceEvent(
    override val pageId: UUID,
    override val annotationId: UUID
) : AnnotationIdWorkspaceEvent()
