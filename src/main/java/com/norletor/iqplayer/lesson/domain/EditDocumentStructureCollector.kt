/*
 * Wraps each structure event in a SourceMarked that carries this collector's fixed source, which
 * may be null, and passes it on.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.FlowCollector

class EditDocumentStructureCollector(private val collector: FlowCollector<SourceMarked<DocumentStructureEvent>>, private val source: String?): FlowCollector<DocumentStructureEvent>{
    override suspend fun emit(value: DocumentStructureEvent) {
        collector.emit(SourceMarked(source, value))
    }
}
