/*
 * Carries a changed annotation, which both directions of the interactor map to the UPDATE event
 * type.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

internal data class UpdateAnnotationWorkspaceEvent(
    override val pageId: UUID,
    override val annotation: PageAnnotation,
) : AnnotationWorkspaceEvent()
