@file:JvmName("CwbPageStyleRecordHandleKt")

package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * Every native call takes the version along with the handle.
 */
private external fun create(version: Int): Long
internal external fun destroy(handle: Long, version: Int)
internal external fun clone(handle: Long, version: Int): Long
internal external fun getBackground(handle: Long, version: Int): Brush?
internal external fun setBackground(handle: Long, version: Int, brush: Brush?)
internal external fun getId(handle: Long, version: Int): UUID
internal external fun setId(handle: Long, version: Int, id: UUID)

internal fun createPageStyleRecordHandle(version: RecordVersion): PageStyleRecordHandle {
    // The returned object owns the new native handle and destroys it when finalized.
    return CwbPageStyleRecordHandle(create(version.raw), version)
}
