/*
 * Reports that an annotation was removed from a page to the workspace view model's whiteboard
 * listener as a removed-change event.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeEvent
import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import java.util.UUID

internal class AnnotationRemovedAction(private val pageId: UUID, private val annotationId: UUID) : (WorkspaceViewModel) -> Unit {
    /**
     * Only ids are held here, so both record slots in the event are null.
     */
    override operator fun invoke(it: WorkspaceViewModel) = it.whiteboardListener.onAnnotationChanged(
        AnnotationChangeEvent(
            false,
            AnnotationChangeType.ANNOTATION_REMOVED_CHANGE,
            pageId,
            annotationId,
            null,
            null
        )
    )
}
