/*
 * Receives editor functions and forwards each one downstream as a source-marked structure event.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector

internal class DocumentStructureEventsMapCollector(
    private val collector: FlowCollector<SourceMarked<DocumentStructureEvent>>
) : FlowCollector<Function1<DocumentStructureEditor, Unit>> {
    override suspend fun emit(value: Function1<DocumentStructureEditor, Unit>) {
        // Each value is converted with toEvent and emitted in turn, suspending until the
        // downstream collector accepts it.
        collector.emit(value.toEvent())
    }
}
