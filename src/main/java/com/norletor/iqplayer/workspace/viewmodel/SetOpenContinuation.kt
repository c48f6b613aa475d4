package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper

/** Resumes the suspending setOpen of the helper. */
internal class SetOpenContinuation(
	private val helper: WorkspaceDocumentActionsForPageHelper,
) {
	/**
	 * Defers the suspending setOpen call until run is invoked.
	 */
	suspend fun run() = helper.setOpen()
}
