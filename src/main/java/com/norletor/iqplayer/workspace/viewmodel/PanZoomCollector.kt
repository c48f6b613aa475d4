/*
 * Hands each pan-zoom event to the helper's viewport caching call.
 */
package com.norletor.iqplayer.workspace.viewmodel

internal class PanZoomCollector(
    private val helper: WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper
) {
    suspend operator fun invoke(value: PanZoomEvent) {
        helper.cachePanZoomViewport(value)
    }
}
