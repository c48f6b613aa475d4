/*
 * Makes the helper's page the document's open page, then clears undo and redo history so earlier
 * edits cannot be undone after opening.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/** Scheduled setOpen for the Page's workspace model. */
internal class SetOpenAction(
	private val helper: WorkspaceDocumentActionsForPageHelper,
) : (WorkspaceDocument) -> Unit {
	override fun invoke(doc: WorkspaceDocument) {
		doc.setOpenPage(helper.pageId)
		doc.clearUndoRedo()
	}
}
