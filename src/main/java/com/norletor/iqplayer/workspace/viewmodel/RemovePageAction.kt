/*
 * Removes the helper's page from a WorkspaceDocument, passing the page id together with the style
 * id the helper holds when this runs.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/** Scheduled remove-page from the Page's workspace model. */
internal class RemovePageAction(private val helper: WorkspaceDocumentActionsForPageHelper) : (WorkspaceDocument) -> Unit {
	override fun invoke(doc: WorkspaceDocument) {
		doc.removePage(helper.pageId, helper.styleId)
	}
}
