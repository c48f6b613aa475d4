/*
 * Acts as a recording editor: each of the three calls overwrites sourcedEvent with the matching
 * event built from the snapshot or page, paired with the source. toEvent creates one per action
 * and reads the field after running it.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.DocumentStructureEvent
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.lesson.domain.SourceMarked

/**
 * Records the last editor call as a source-marked [DocumentStructureEvent].
 */
internal class DocumentStructureEditorActionToEventConverter : DocumentStructureEditor {
    /**
     * Reading it before any editor call throws UninitializedPropertyAccessException; after several
     * calls only the last one survives.
     */
    @Suppress("LateinitUsage")
    lateinit var sourcedEvent: SourceMarked<DocumentStructureEvent>

    override fun setDocumentStructure(source: String?, snapshot: DocumentStructureSnapshot) {
        sourcedEvent = SourceMarked(source, DocumentStructureEvent.getSnapshotEvent(snapshot))
    }

    override fun addPage(source: String?, page: DocumentStructurePage) {
        sourcedEvent = SourceMarked(source, DocumentStructureEvent.getPageEvent(page))
    }

    override fun deletePage(source: String?, page: DocumentStructurePage) {
        sourcedEvent = SourceMarked(source, DocumentStructureEvent.getPageDeleteEvent(page))
    }
}
