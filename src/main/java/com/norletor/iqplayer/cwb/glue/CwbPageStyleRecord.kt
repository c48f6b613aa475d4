package com.norletor.iqplayer.cwb.glue

import com.norletor.bindings.cwbdocument.CwbPageStyleRecordHandle
import com.norletor.bindings.cwbdocument.ImageBrush
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.iqplayer.cwb.sharedadapter.PageStyleRecord
import java.util.UUID

internal class CwbPageStyleRecord internal constructor(val managedHandle: PageStyleRecordHandle) :
    PageStyleRecord {

    constructor(handle: Long) : this(CwbPageStyleRecordHandle(handle, RecordVersion.V1))

    /**
     * Read from the handle once, on first access, and cached. cloneWithId changes only the cloned
     * handle, so this cached id stays accurate.
     */
    override val id: UUID by lazy {
        managedHandle.id
    }

    /**
     * Retrieves the image id of the background brush for this page style, if it exists.
     */
    override val backgroundBrushImageId: UUID?
        get() = managedHandle.background.let {
            // Only image brushes carry an image id; any other brush gives null. identifier() must
            // be a valid UUID string, or UUID.fromString throws IllegalArgumentException.
            if (it is ImageBrush) {
                UUID.fromString(it.identifier())
            } else {
                null
            }
        }

    override fun clone(): PageStyleRecord = CwbPageStyleRecord(managedHandle.clone())

    override fun takeHandle(): Long = managedHandle.release()

    override fun cloneWithId(styleId: UUID): PageStyleRecord {
        // The new id goes on the cloned handle, so this record keeps its own id.
        val clonedStyle = managedHandle.clone()
        clonedStyle.id = styleId
        return CwbPageStyleRecord(clonedStyle)
    }
}

/**
 * Clones the native handle of a page style record backed by a cwb implementation
 *
 * @return an exact copy of the original style's handle
 */
internal fun PageStyleRecord.cloneManagedHandle(): PageStyleRecordHandle =
    (this as CwbPageStyleRecord).managedHandle.clone()
