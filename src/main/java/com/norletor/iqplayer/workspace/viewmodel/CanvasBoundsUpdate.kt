package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/**
 * This class sets the page bounds in the document from the given page canvas.
 */
internal class CanvasBoundsUpdate(
    private val helper: WorkspaceDocumentActionsForPageHelper,
    private val canvas: PageCanvas,
) {
    /**
     * The canvas is fixed at construction, so each call applies that same canvas to the given
     * document.
     */
    operator fun invoke(document: WorkspaceDocument) {
        helper.setBoundsFromPageCanvas(document, canvas)
    }
}
