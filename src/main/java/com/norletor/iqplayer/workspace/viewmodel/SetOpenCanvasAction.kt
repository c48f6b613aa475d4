/*
 * Applies the captured page canvas to the document on opening by delegating to the helper's
 * setBoundsFromPageCanvas with both document and canvas.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/** Scheduled state to set when opening the page */
internal class SetOpenCanvasAction(
	private val helper: WorkspaceDocumentActionsForPageHelper,
	private val canvas: PageCanvas,
) : (WorkspaceDocument) -> Unit {
	override fun invoke(doc: WorkspaceDocument) {
		helper.setBoundsFromPageCanvas(doc, canvas)
	}
}
