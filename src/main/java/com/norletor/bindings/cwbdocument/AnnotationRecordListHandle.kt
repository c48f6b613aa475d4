package com.norletor.bindings.cwbdocument

/** A list of annotation records of the whiteboard engine. */
interface AnnotationRecordListHandle : RecordHandle {
    override fun clone(): AnnotationRecordListHandle
}
