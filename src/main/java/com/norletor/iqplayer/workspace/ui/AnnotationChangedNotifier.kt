/*
 * Turns a document annotation change hint into an AnnotationChangeEvent and hands it to the view
 * model's whiteboard listener. Any change other than a removal needs a record handle. Without one,
 * the change is logged as an error and dropped. The change type and the originator id are mapped
 * by extension functions that are only in scope inside with(workspaceUI).
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.whiteboard.document.IAnnotationChangeHint
import com.norletor.bindings.whiteboard.document.IDocument
import com.norletor.iqplayer.workspace.viewmodel.AnnotationChangeEvent
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import java.util.UUID
import timber.log.Timber

/**
 * Purpose : Sends the document annotation change to the workspace view model's
 * whiteboard listener
 */
internal class AnnotationChangedNotifier(
    private val changeHint: IAnnotationChangeHint,
    private val recordHandle: AnnotationRecordHandle?,
    private val updateSourceId: UUID,
    private val workspaceUI: WorkspaceUI,
    private val pageId: UUID,
    private val annotationId: UUID
) : (WorkspaceViewModel) -> Unit {
    override fun invoke(
        viewModel: WorkspaceViewModel
    ) {
        // A removal may arrive with a null handle, but an add or a modification may not.
        if (!changeHint.isRemoved() && recordHandle == null) {
            Timber.d("No record handle, change hint: add=${changeHint.isAdded()} mod=${changeHint.isModified()} rem=${changeHint.isRemoved()} grp=${changeHint.isGroupMember()}")
            Timber.e(IllegalArgumentException("CWB onDocumentChanged missing record handle for non-remove change"))
            return
        }

        // isEcho is true whenever the update source differs from the document's internal source
        // id. If the hint's originator id is not valid, originatorId is null.
        viewModel.whiteboardListener.onAnnotationChanged(
            AnnotationChangeEvent(
                isEcho = updateSourceId != IDocument.InternalUpdateSourceId,
                changeType = with(workspaceUI) { changeHint.getToAnnotationChangeType() },
                pageId = pageId,
                annotationId = annotationId,
                originatorId = with(workspaceUI) { changeHint.originatorId.toValidIdOrNull() },
                record = recordHandle
            )
        )
    }
}
