package com.norletor.bindings.cwbdocument

import java.util.UUID

/** A page style record of the whiteboard engine: the background that pages with its id share. */
interface PageStyleRecordHandle : RecordHandle {
    override fun clone(): PageStyleRecordHandle

    var background: Brush?
    var id: UUID
}
