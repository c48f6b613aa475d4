/*
 * Pipes the page helper's isLoading values into a Boolean collector that the caller supplies.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper.emitLoading(
    collector: FlowCollector<Boolean>,
) {
    // Returns only when isLoading completes.
    collector.emitAll(isLoading)
}
