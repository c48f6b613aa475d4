/*
 * Wraps a native page record handle as a PageRecord and reads id, style, size and screen shade
 * from it lazily, once each. Each clone copies the handle, and the cloneWith variants change only
 * the copy.
 */
package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.CwbPageRecordHandle
import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.smartgraphictypes.SizeD
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

class CwbPageRecord(val managedHandle: PageRecordHandle) : PageRecord {

    constructor(handle: Long) : this(CwbPageRecordHandle(handle, RecordVersion.V1))

    override val id: UUID by lazy { managedHandle.id }

    override val styleId: UUID by lazy { managedHandle.styleId }

    /**
     * The size is held as doubles, and toInt truncates toward zero, so a width of 1024.9 gives
     * 1024.
     */
    override val pageWidth: Int by lazy { managedHandle.size.width.toInt() }

    override val pageHeight: Int by lazy { managedHandle.size.height.toInt() }

    /**
     * This is null whenever the shade is not visible, even if a shade rectangle exists.
     */
    override val screenShade: SimpleRect? by lazy {
        managedHandle
            .takeIf { it.screenShadeVisible }
            ?.screenShade
            ?.let { SimpleRect(it.left, it.top, it.right, it.bottom) }
    }

    override fun clone(): PageRecord = CwbPageRecord(managedHandle.clone())

    override fun takeHandle(): Long = managedHandle.release()

    /**
     * The cast holds because clone always builds a CwbPageRecord.
     */
    override fun cloneWithId(id: UUID): PageRecord =
        clone().also { (it as CwbPageRecord).managedHandle.id = id }

    override fun cloneWithPageSize(pageWidth: Int, pageHeight: Int): PageRecord =
        clone().also { (it as CwbPageRecord).managedHandle.size = SizeD(pageWidth.toDouble(), pageHeight.toDouble()) }
}
