package com.norletor.iqplayer.cwb.glue

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.ParentAnnotationRecordHelper
import com.norletor.bindings.lppdocument.LppVersion
import com.norletor.iqplayer.cwb.sharedadapter.AnnotationRecord
import com.norletor.iqplayer.util.cwb.CwbRecordCloner
import java.util.UUID

private val V2_CLONER = CwbRecordCloner(GLOBAL_WHITEBOARD, LppVersion.V2_0)

/**
 * Clones the native handle of an annotation record backed by a cwb implementation
 *
 * @return an exact copy of the original annotation record's handle
 */
internal fun AnnotationRecord.cloneManagedHandle(): AnnotationRecordHandle =
    (this as CwbAnnotationRecord).managedHandle.clone()

/**
 * Updates all child annotations of the given record with new IDs, recursively.
 */
internal fun updateChildrenWithNewIds(record: AnnotationRecordHandle) {
    // The record passed in keeps its own id; only its descendants, at every depth, get fresh
    // random ids. A record with no children ends the recursion.
    val children = ParentAnnotationRecordHelper.getChildAnnotations(record)
    children.forEach {
        it.id = UUID.randomUUID()
        updateChildrenWithNewIds(it)
    }
}
