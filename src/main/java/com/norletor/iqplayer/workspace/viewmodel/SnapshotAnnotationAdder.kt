package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

// Adds an annotation to the current page in the given document.
//
internal class SnapshotAnnotationAdder(
    private val helper: WorkspaceDocumentActionsForPageHelper,
    private val annotation: PageAnnotation,
) {
    operator fun invoke(document: WorkspaceDocument) {
        // undoRedo is always false here, while AnnotationDocumentEmitter takes it from its caller.
        document.addAnnotation(helper.pageId, annotation.record, undoRedo = false)
    }
}
