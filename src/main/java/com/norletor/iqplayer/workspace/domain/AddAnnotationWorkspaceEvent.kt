/*
 * Event recording that an annotation was added to the page with the given id.
 */
package com.norletor.iqplayer.workspace.domain

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

data class AddAnnotationWorkspaceEvent(override val pageId: UUID, override val annotation: PageAnnotation) : AnnotationWorkspaceEvent()
