/*
 * Maps a flow of OpenLabWidgetInfo to Booleans by collecting it through
 * NonInteractiveLabActivityOpenCollector. That collector emits true only for an open widget whose
 * activity type is neither WORKSPACE nor WHOLE_CLASS.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonInteractiveLabActivityOpenFlow(
    private val upstream: Flow<OpenLabWidgetInfo>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(NonInteractiveLabActivityOpenCollector(collector))
    }
}
