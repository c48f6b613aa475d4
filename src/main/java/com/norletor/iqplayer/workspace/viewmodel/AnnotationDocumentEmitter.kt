/*
 * Applies one annotation event to the helper's page in a workspace document. The event type picks
 * add, update or remove, and the undoRedo flag given at construction is passed to each call. Other
 * types change nothing.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.AnnotationEventInfo
import com.norletor.iqplayer.lesson.domain.AnnotationEventType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/**
 * This function object updates the Workspace Document with an annotation event.
 */
internal class AnnotationDocumentEmitter(
    private val info: AnnotationEventInfo,
    private val helper: WorkspaceDocumentActionsForPageHelper,
    private val undoRedo: Boolean,
) {
    operator fun invoke(document: WorkspaceDocument) {
        // ADD and UPDATE need this record and throw on null at the !!, while REMOVE uses only the
        // annotation ID.
        val annotation = info.annotation?.record
        when (info.type) {
            AnnotationEventType.ADD ->
                document.addAnnotation(helper.pageId, annotation!!, undoRedo = undoRedo)
            AnnotationEventType.UPDATE ->
                document.updateAnnotation(helper.pageId, annotation!!, undoRedo = undoRedo)
            AnnotationEventType.REMOVE ->
                document.removeAnnotation(helper.pageId, info.annotationId, undoRedo = undoRedo)
            else -> {}
        }
    }
}
