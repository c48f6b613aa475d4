/*
 * Turns a flow of source-marked structure events into a flow of editor functions by wrapping each
 * downstream collector in EditDocumentStructureMapCollector.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class EditDocumentStructureMapFlow(
    private val upstream: Flow<SourceMarked<DocumentStructureEvent>>
) : Flow<Function1<DocumentStructureEditor, Unit>> {
    override suspend fun collect(collector: FlowCollector<Function1<DocumentStructureEditor, Unit>>) {
        // Exceptions from upstream or from the conversion propagate to whoever called collect.
        upstream.collect(EditDocumentStructureMapCollector(collector))
    }
}
