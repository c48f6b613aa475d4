/*
 * Fetches the workspace's current viewport in canvas coordinates and spreads it to the radar view
 * model, the workspace view model and the UI's canvas transform state.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.util.android.toSimpleRect
import com.norletor.iqplayer.workspace.viewmodel.PanZoomEvent
import com.norletor.iqplayer.workspace.viewmodel.PanZoomEventType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible

internal class ViewportRequestHandler(private val ui: WorkspaceUI) {

    suspend operator fun invoke() {
        // The viewport query blocks, so it runs on the IO dispatcher.
        val viewportF = runInterruptible(Dispatchers.IO) { ui.workspace.currentViewportInCanvasCoordinate.get() }
        ui.radarViewModelActions.tryEmit { it.setViewport(viewportF.toSimpleRect()) }
        // Unlike the start and end actions, this builds an INTERMEDIATE event directly from the
        // rectangle rather than going through toEvent.
        ui.workspaceViewModelActions.tryEmit { it.onViewportEvent(PanZoomEvent(false, PanZoomEventType.INTERMEDIATE, viewportF.toSimpleRect())) }
        // The transform is derived from the same rectangle together with the UI bounds.
        ui.canvasTransformState = with(ui) { viewportF.toSimpleRect().toCanvasTransformState(ui.bounds) }
    }

}
