/*
 * Wraps one document-structure change: a snapshot, a page add or a page delete. The factories pair
 * each type with its payload, and callers must read the getter matching the type, since each
 * getter casts the payload.
 */
package com.norletor.iqplayer.lesson.domain

class DocumentStructureEvent private constructor(
    val type: DocumentStructureEventType,
    private val eventData: Any?
) {
    companion object {
        fun getSnapshotEvent(snapshot: DocumentStructureSnapshot) =
            DocumentStructureEvent(DocumentStructureEventType.SNAPSHOT, snapshot)
        fun getPageEvent(page: DocumentStructurePage) =
            DocumentStructureEvent(DocumentStructureEventType.ADD_PAGE, page)
        fun getPageDeleteEvent(page: DocumentStructurePage) =
            DocumentStructureEvent(DocumentStructureEventType.DELETE_PAGE, page)
    }

    /**
     * On a SNAPSHOT event this cast throws ClassCastException.
     */
    val page: DocumentStructurePage
        get() = eventData as DocumentStructurePage

    val snapshot: DocumentStructureSnapshot
        get() = eventData as DocumentStructureSnapshot

    override fun equals(other: Any?): Boolean {
        val event = other as? DocumentStructureEvent
            ?: return false
        return this.type == event.type && this.eventData == event.eventData
    }

    override fun hashCode(): Int {
        // Hashes payload only; equal events still hash alike.
        return eventData?.hashCode() ?: 0
    }

    override fun toString() = "DocumentStructureEvent(type=$type, eventData=$eventData)"
}
