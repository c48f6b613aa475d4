package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/** Apply the last known viewport to the document. */
internal class EmitViewportAction(
	private val helper: WorkspaceDocumentActionsForPageHelper,
) : (WorkspaceDocument) -> Unit {
	override fun invoke(doc: WorkspaceDocument) {
		// Throws if no viewport was recorded, so schedule this only after lastViewport is set.
		doc.setViewport(helper.lastViewport!!)
	}
}
