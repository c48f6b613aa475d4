/*
 * A workspace event that pairs a page UUID with a whole PageAnnotation value, unlike the removal
 * event, which carries only an ID.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import java.util.UUID

data class UpdateAnnotationWorkspaceEvent(
    override val pageId: UUID,
    override val annotation: PageAnnotation
) : AnnotationWorkspaceEvent()
