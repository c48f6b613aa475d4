/*
 * Events that carry a whole annotation; their annotation id is always read from that annotation.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.iqplayer.lesson.domain.PageAnnotation

import java.util.UUID

sealed class AnnotationWorkspaceEvent : AnnotationIdWorkspaceEvent() {
    abstract val annotation: PageAnnotation
    override val annotationId: UUID
        get() = annotation.id
}
