package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** After a short delay, clear the loading flag if it is still set. */
internal class FinishEmittingSnapshotAction(private val helper: WorkspaceDocumentActionsForPageHelper) {
	suspend operator fun CoroutineScope.invoke() {
		delay(10L)
		// Checked after the delay, so loading cleared in the meantime emits nothing; tryEmit never
		// suspends.
		if (helper.isLoading.value) helper.isLoading.tryEmit(false)
	}
}
