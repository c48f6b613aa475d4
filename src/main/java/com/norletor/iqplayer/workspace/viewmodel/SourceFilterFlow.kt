package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the upstream values except those whose source is "cwb" or "cdc".
 */
class SourceFilterFlow(
    private val upstream: Flow<SourceMarked<PageContentEvent>>
) : Flow<SourceMarked<PageContentEvent>> {
    /**
     * Each collect starts a new upstream collection, wrapping this collector in a fresh
     * SourceFilterCollector.
     */
    override suspend fun collect(collector: FlowCollector<SourceMarked<PageContentEvent>>) {
        upstream.collect(SourceFilterCollector(collector))
    }
}
