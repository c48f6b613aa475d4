/*
 * Turns a stream of structure events into source-marked events. Each collection runs the inner
 * flow through an EditDocumentStructureCollector that tags every event with the given source.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class EditDocumentStructureFlow(private val flow: Flow<DocumentStructureEvent>, private val source: String?): Flow<SourceMarked<DocumentStructureEvent>>{
    override suspend fun collect(collector: FlowCollector<SourceMarked<DocumentStructureEvent>>) {
        flow.collect(EditDocumentStructureCollector(collector, source))
    }
}
