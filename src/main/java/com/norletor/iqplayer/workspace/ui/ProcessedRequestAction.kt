/*
 * Hands the stored request back to the workspace view model's processed callback when invoked.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

internal class ProcessedRequestAction(private val request: Any) : (WorkspaceViewModel) -> Unit {
    override operator fun invoke(it: WorkspaceViewModel) = it.onProcessed(request)
}
