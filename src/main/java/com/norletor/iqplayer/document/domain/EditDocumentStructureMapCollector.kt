/*
 * Does the reverse of the event adapter: receives source-marked structure events and forwards each
 * downstream as an editor function built by toEditorAction.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector

internal class EditDocumentStructureMapCollector(
    private val collector: FlowCollector<Function1<DocumentStructureEditor, Unit>>
) : FlowCollector<SourceMarked<DocumentStructureEvent>> {
    override suspend fun emit(value: SourceMarked<DocumentStructureEvent>) {
        // Exactly one output per input, with no filtering or buffering here.
        collector.emit(value.toEditorAction())
    }
}
