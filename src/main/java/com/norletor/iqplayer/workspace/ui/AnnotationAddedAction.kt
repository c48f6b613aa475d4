/*
 * Wraps an annotation just added to a page into an added-change event and passes it to the
 * whiteboard listener of whichever workspace view model the action is applied to.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeEvent
import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import java.util.UUID

internal class AnnotationAddedAction(private val pageId: UUID, private val annotation: AnnotationRecordHandle) : (WorkspaceViewModel) -> Unit {
    /**
     * The annotation's id is taken from the record itself, and the full record is attached while
     * the other record slot stays null.
     */
    override operator fun invoke(it: WorkspaceViewModel) = it.whiteboardListener.onAnnotationChanged(
        AnnotationChangeEvent(
            false,
            AnnotationChangeType.ANNOTATION_ADDED_CHANGE,
            pageId,
            annotation.id,
            null,
            annotation
        )
    )
}
