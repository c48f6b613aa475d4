/*
 * Emits, for each ToolSelection, whether its tool type is SELECTION_TOOL: true for the selection
 * tool and false for any other.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class SelectionActivatedCollector<T>(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<T> {
    override suspend fun emit(value: T) =
        collector.emit((value as ToolSelection).toolType == ToolType.SELECTION_TOOL)
}
