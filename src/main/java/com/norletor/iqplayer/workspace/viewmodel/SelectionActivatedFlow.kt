/*
 * Turns a ToolSelection flow into a Boolean flow that is true while the selection tool is chosen,
 * using SelectionActivatedCollector on each collection.
 */
package com.norletor.iqplayer.workspace.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SelectionActivatedFlow(
    private val upstream: Flow<ToolSelection>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(SelectionActivatedCollector(collector))
    }
}
