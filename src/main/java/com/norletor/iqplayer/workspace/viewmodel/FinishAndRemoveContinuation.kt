package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/** Resumes the suspending finishAndRemove of the helper. */
internal class FinishAndRemoveContinuation(
	private val helper: WorkspaceDocumentActionsForPageHelper,
) {
	/**
	 * Defers the suspending helper call until run is invoked.
	 */
	suspend fun run() = helper.finishAndRemove()
}
