package com.norletor.iqplayer.workspace.viewmodel

internal class LoadingResetCollector(
    private val helper: WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
) {
    /**
     * Compared by reference, so an equal but different token object is ignored.
     */
    suspend operator fun invoke(token: Any?) {
        // Only the token of the current processing run ends the loading state
        if (token === helper.processingToken) {
            helper.isLoading.tryEmit(false)
        }
    }
}
