package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

/**
 * The cloneManagedHandle extension below casts to CwbPageRecord, so any other implementation makes
 * it throw ClassCastException. Width and height use the native unit, and cloneWithPageSize expects
 * values in that same unit rather than in pixels.
 */
interface PageRecord {

    /**
     * Retrieves the native handle, and clears it from this Kotlin object
     */
    fun takeHandle(): Long

    /**
     * Creates a clone of this record
     */
    fun clone(): PageRecord

    /**
     * Returns a copy of this PageRecord with its id set to the value of [id]
     */
    fun cloneWithId(id: UUID): PageRecord

    /**
     * Returns a copy of this PageRecord with the [pageWidth] and [pageHeight] fields updated.
     */
    fun cloneWithPageSize(pageWidth: Int, pageHeight: Int): PageRecord

    /**
     * Returns the unique identifier of this record
     */
    val id: UUID

    /**
     * Returns the unique identifier of the page style this record is attached to
     */
    val styleId: UUID

    /**
     * Returns the width of this record, in the unit its native implementation represents it
     */
    val pageWidth: Int

    /**
     * Returns the height of this record, in the unit its native implementation represents it
     */
    val pageHeight: Int

    /**
     * Returns the rectangle representing the current screen shade for the record
     */
    val screenShade: SimpleRect?
}

/**
 * Clones the native handle of a page record backed by a cwb implementation
 *
 * @return an exact copy of the original page record's handle
 */
internal fun PageRecord.cloneManagedHandle(): PageRecordHandle =
    (this as CwbPageRecord).managedHandle.clone()
