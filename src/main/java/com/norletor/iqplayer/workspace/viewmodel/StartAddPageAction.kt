/*
 * Adds the helper's page to the document with the helper's style id, read when the action runs,
 * not when it is built.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/** Scheduled add-page to the Page's workspace model. */
internal class StartAddPageAction(
	private val helper: WorkspaceDocumentActionsForPageHelper,
) : (WorkspaceDocument) -> Unit {
	override fun invoke(doc: WorkspaceDocument) {
		doc.addPage(helper.pageId, helper.styleId)
	}
}
