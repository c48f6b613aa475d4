/*
 * Pipes the page helper's singleLabPreviewRefs values, untyped, into a collector that the caller
 * supplies.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal suspend fun WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper.emitSingleLabPreviewRefs(
    collector: FlowCollector<Any?>,
) {
    // Suspends until that flow completes.
    collector.emitAll(singleLabPreviewRefs)
}
