/*
 * Carries a page id and the annotation to add, as an annotation workspace event.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.iqplayer.lesson.domain.PageAnnotation

import java.util.UUID

data class AddAnnotationWorkspaceEvent(
    override val pageId: UUID,
    override val annotation: PageAnnotation
) : AnnotationWorkspaceEvent()
