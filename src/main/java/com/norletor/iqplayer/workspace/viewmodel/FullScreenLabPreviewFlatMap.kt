package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map

/**
 * Emits whether a lab preview should be shown in full screen for a given OpenLabWidgetInfo.
 */
internal class FullScreenLabPreviewFlatMap(private val viewModel: WorkspaceViewModel) {

    /**
     * Emits into the collector whether a lab preview should be shown in full screen or not.
     *
     * @param collector the collector to emit into.
     * @param info the current open lab widget info.
     */
    suspend operator fun invoke(
        collector: FlowCollector<Boolean>,
        info: OpenLabWidgetInfo
    ) {
        // Info is fixed for this call, so only preview ref changes produce new values. The value
        // is true only when the lab is closed and a preview id exists.
        collector.emitAll(
            viewModel.singleLabPreviewRefs.map { labPreviewWidget: SingleLabPreviewRef ->
                !info.isOpen() && labPreviewWidget.labPreviewId != null
            }
        )
    }
}
