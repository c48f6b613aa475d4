/*
 * Wraps a page content event flow so that each event reaches the collector inside a SourceMarked,
 * in its original order and without buffering.
 */
package com.norletor.iqplayer.workspace.viewmodel

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StartPageEditingFlow(
    private val source: Flow<PageContentEvent>,
) : Flow<SourceMarked<PageContentEvent>> {
    override suspend fun collect(collector: FlowCollector<SourceMarked<PageContentEvent>>) {
        // Each collection wraps its own collector and collects the source again.
        source.collect(StartPageEditingMapCollector(collector))
    }
}
