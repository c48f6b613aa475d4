package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

/**
 * Interface that represents a Workspace file.
 */
interface WorkspaceDocument {

    /* Set open page */
    fun setOpenPage(pageId: UUID)

    /* Update viewport */
    fun setViewport(viewport: SimpleRect)

    /* Set Canvas bounds */
    fun setCanvasBounds(
        unextendedBounds: SimpleRect,
        extendedBounds: SimpleRect,
        useExtendedBounds: Boolean
    )

    /* Add a page to the current workspace */
    fun addPage(pageId: UUID, styleId: UUID)

    /* Remove a page from the current workspace */
    fun removePage(pageId: UUID, styleId: UUID)

    /* Update screenshade of a page */
    fun updatePageScreenShade(pageId: UUID, screenShade: SimpleRect?)

    /* Update style of a page. */
    fun updatePageStyle(
        pageId: UUID,
        prevStyleId: UUID,
        styleId: UUID,
        pageStyleRecord: PageStyleRecordHandle
    )

    /* Update page size */
    fun updatePageSize(pageId: UUID, width: Int, height: Int)

    /* Add annotation for a page */
    fun addAnnotation(pageId: UUID, annotationRecord: AnnotationRecordHandle, undoRedo: Boolean)

    /* Remove annotation for a page */
    fun removeAnnotation(pageId: UUID, annotationId: UUID, undoRedo: Boolean)

    /* Update annotation for a page */
    fun updateAnnotation(pageId: UUID, annotationRecord: AnnotationRecordHandle, undoRedo: Boolean)

    /* Add annotation for a page style */
    fun addBackgroundAnnotation(styleId: UUID, annotationRecord: AnnotationRecordHandle)

    /* Remove annotation for a page style */
    fun removeBackgroundAnnotation(styleId: UUID, annotationId: UUID)

    /* Update annotation for a page style */
    fun updateBackgroundAnnotation(styleId: UUID, annotationRecord: AnnotationRecordHandle)

    /* Clear undo redo stack in the file. */
    fun clearUndoRedo()
}
