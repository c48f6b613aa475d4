/*
 * Adapts a collector of plain pairs to accept marked events, unwrapping each value and tagging it
 * with a constant flag before forwarding.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each marked event to its value paired with `true`.
 */
class PairingCollector(
    private val collector: FlowCollector<Pair<PageContentEvent, Boolean>>
) : FlowCollector<SourceMarked<PageContentEvent>> {
    override suspend fun emit(value: SourceMarked<PageContentEvent>) {
        // Every event is tagged true; the marked source is not consulted.
        val isIqPlayerChunk = true
        collector.emit(value.value to isIqPlayerChunk)
    }
}
