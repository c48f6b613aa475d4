package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked

import kotlinx.coroutines.flow.FlowCollector

/**
 * Drops values whose source is "cwb" or "cdc" and passes the rest downstream.
 */
class SourceFilterCollector(
    private val collector: FlowCollector<SourceMarked<PageContentEvent>>
) : FlowCollector<SourceMarked<PageContentEvent>> {
    override suspend fun emit(value: SourceMarked<PageContentEvent>) {
        val ignoreSources = listOf("cwb", "cdc")
        // Matching is exact and case-sensitive, so a source such as "CWB" still passes through.
        if (value.source !in ignoreSources) {
            collector.emit(value)
        }
    }
}
