package com.norletor.iqplayer.cwb.sharedadapter

import com.norletor.bindings.cwbdocument.PageRecordHandle
import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID

class CwbPageRecord(val managedHandle: PageRecordHandle) : PageRecord {

    constructor(handle: Long) : this(PageRecordHandle(handle))

    /**
     * Every property is read from the handle once, on first access, and cached. cloneWithId and
     * cloneWithPageSize change only the clone's handle, so these cached values stay accurate.
     */
    override val id: UUID by lazy { managedHandle.pageId }

    override val styleId: UUID by lazy { managedHandle.pageStyleId }

    override val pageWidth: Int by lazy { managedHandle.pageWidth }

    override val pageHeight: Int by lazy { managedHandle.pageHeight }

    override val screenShade: SimpleRect? by lazy {
        // Null whenever the shade is hidden, whatever rectangle the handle holds. Otherwise the
        // native rect is copied into a SimpleRect.
        managedHandle
            .takeIf { it.screenShadeVisible }
            ?.screenShadeRect
            ?.let { SimpleRect(it.left, it.top, it.right, it.bottom) }
    }

    override fun clone(): PageRecord = CwbPageRecord(managedHandle.clone())

    override fun takeHandle(): Long = managedHandle.extractNativeHandle()

    override fun cloneWithId(id: UUID): PageRecord =
        clone().also { (it as CwbPageRecord).managedHandle.pageId = id }

    override fun cloneWithPageSize(pageWidth: Int, pageHeight: Int): PageRecord =
        clone().also { (it as CwbPageRecord).managedHandle.setPageSize(pageWidth, pageHeight) }
}
