/*
 * Annotation events that carry the whole annotation and derive the required id from it.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

sealed class AnnotationWorkspaceEvent : AnnotationIdWorkspaceEvent() {
    abstract val annotation: PageAnnotation
    override val annotationId: UUID
        get() = annotation.id
}
