package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.LabActivityType
import com.norletor.iqplayer.widget.domain.OpenLabWidgetInfo

import kotlinx.coroutines.flow.FlowCollector

class NonInteractiveLabActivityOpenCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    /**
     * An open lab widget counts unless it is an interactive activity (workspace or whole class,
     * whose whiteboards open in the workspace); a value that is not OpenLabWidgetInfo throws
     * ClassCastException.
     */
    override suspend fun emit(value: T) =
        collector.emit((value as OpenLabWidgetInfo).run { isOpen() && labWidget?.activityType !in setOf(LabActivityType.WORKSPACE, LabActivityType.WHOLE_CLASS) })
}
