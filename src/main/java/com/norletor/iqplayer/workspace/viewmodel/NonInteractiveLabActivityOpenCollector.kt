package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo

import kotlinx.coroutines.flow.FlowCollector

class NonInteractiveLabActivityOpenCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    /**
     * Only isOpen is forwarded; a value that is not OpenLabWidgetInfo throws ClassCastException.
     */
    override suspend fun emit(value: T) =
        collector.emit((value as OpenLabWidgetInfo).isOpen())
}
