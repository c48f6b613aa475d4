@file:JvmName("CwbPageStyleRecordHandleKt")

package com.norletor.bindings.cwbdocument

/**
 * Every native call takes the version along with the handle. destroy, clone, getId and setId are
 * CwbPageStyleRecordHandle's own members.
 */
private external fun create(version: Int): Long
internal external fun getBackground(handle: Long, version: Int): Brush?
internal external fun setBackground(handle: Long, version: Int, brush: Brush?)

internal fun createPageStyleRecordHandle(version: RecordVersion): PageStyleRecordHandle {
    // The returned object owns the new native handle and destroys it when finalized.
    return CwbPageStyleRecordHandle(create(version.raw), version)
}
