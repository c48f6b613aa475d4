/*
 * Wraps a native page record, identified by a Long handle and a RecordVersion, as a
 * PageRecordHandle. Each getter and setter runs throwIfReleased and then passes the handle and
 * version.raw to a native function, such as the package-level externals in CwbPageRecordHandleKt.
 * The object owns its record. destroy, which finalize also calls, releases the handle and frees
 * the record. clone asks the native side for a separate copy, which the new wrapper owns.
 */
package com.norletor.bindings.cwbdocument

import com.norletor.bindings.smartgraphictypes.RectD
import com.norletor.bindings.smartgraphictypes.SizeD

import java.util.UUID

class CwbPageRecordHandle(recordHandle: Long, recordVersion: RecordVersion) : PageRecordHandle {
    private var _handle: Long = recordHandle
    override val handle: Long
            get() = _handle

    private var _version: RecordVersion = recordVersion
    override val version: RecordVersion
            get() = _version

    override fun clone(): CwbPageRecordHandle {
        return CwbPageRecordHandle(clone(handle, version.raw), version)
    }

    /**
     * Returns the current handle and stores 0, so the caller takes over freeing it.
     */
    override fun release(): Long {
        val h = handle
        _handle = 0
        return h
    }

    /**
     * There is no ownership flag, so the native destroy always receives the released handle.
     */
    override fun destroy() {
        destroy(release(), version.raw)
    }

    protected fun finalize() {
        destroy()
    }

    @Suppress("UNUSED")
    constructor(recordHandle: Long, recordVersionRaw: Int) : this(recordHandle, RecordVersion.from(recordVersionRaw))

    override fun getBackground(): Brush? {
        throwIfReleased()
        return getBackgroundBrush(handle, version.raw)
    }

    /**
     * Null is passed through to the native setter, matching the nullable value the getter can
     * return.
     */
    override fun setBackground(value: Brush?) {
        throwIfReleased()
        setBackgroundBrush(handle, version.raw, value)
    }

    override fun getId(): UUID {
        throwIfReleased()
        return getId(handle, version.raw)
    }

    override fun setId(value: UUID) {
        throwIfReleased()
        setId(handle, version.raw, value)
    }

    /**
     * The screen shade area, its SolidBrush and its visibility flag are stored as three separate
     * native fields, each with its own getter and setter.
     */
    override fun getScreenShade(): RectD {
        throwIfReleased()
        return getScreenShade(handle, version.raw)
    }

    override fun setScreenShade(value: RectD) {
        throwIfReleased()
        setScreenShade(handle, version.raw, value)
    }


    override fun getScreenShadeBrush(): SolidBrush {
        throwIfReleased()
        return getScreenShadeBrush(handle, version.raw)
    }

    override fun setScreenShadeBrush(value: SolidBrush) {
        throwIfReleased()
        setScreenShadeBrush(handle, version.raw, value)
    }

    override fun getScreenShadeVisible(): Boolean {
        throwIfReleased()
        return getScreenShadeVisible(handle, version.raw)
    }

    override fun setScreenShadeVisible(value: Boolean) {
        throwIfReleased()
        setScreenShadeVisible(handle, version.raw, value)
    }

    override fun getSize(): SizeD {
        throwIfReleased()
        return getSize(handle, version.raw)
    }

    override fun setSize(value: SizeD) {
        throwIfReleased()
        setSize(handle, version.raw, value)
    }

    override fun getStyleId(): UUID {
        throwIfReleased()
        return getStyleId(handle, version.raw)
    }

    override fun setStyleId(value: UUID) {
        throwIfReleased()
        setStyleId(handle, version.raw, value)
    }

    override fun getTitle(): String {
        throwIfReleased()
        return getTitle(handle, version.raw)
    }

    override fun setTitle(value: String) {
        throwIfReleased()
        setTitle(handle, version.raw, value)
    }
}
