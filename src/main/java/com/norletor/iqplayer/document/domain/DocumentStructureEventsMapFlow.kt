/*
 * Exposes a flow of editor functions as a flow of source-marked structure events, converting
 * lazily on each collection through DocumentStructureEventsMapCollector.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DocumentStructureEventsMapFlow(
    private val upstream: Flow<Function1<DocumentStructureEditor, Unit>>
) : Flow<SourceMarked<DocumentStructureEvent>> {
    override suspend fun collect(collector: FlowCollector<SourceMarked<DocumentStructureEvent>>) {
        // Nothing runs until collect is called, and every call collects the upstream flow again
        // with a fresh adapter.
        upstream.collect(DocumentStructureEventsMapCollector(collector))
    }
}
