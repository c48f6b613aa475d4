/*
 * Wraps a native page-style record pointer together with the record version it was created for,
 * and passes both to every native call. The background and id accessors check the handle with
 * throwIfReleased before any native access. release() hands the pointer to the caller and zeroes
 * the field, so the object stops holding it. destroy() releases the pointer and frees it natively,
 * and finalize runs destroy when the object is collected.
 */
package com.norletor.bindings.cwbdocument

import java.util.UUID

class CwbPageStyleRecordHandle(
    recordHandle: Long,
    recordVersion: RecordVersion
) : PageStyleRecordHandle {

    private var _handle = recordHandle
    private val _version = recordVersion

    /**
     * RecordVersion.from throws IllegalArgumentException for any raw value outside 1..3.
     */
    constructor(recordHandle: Long, recordVersionRaw: Int) : this(recordHandle, RecordVersion.from(recordVersionRaw))

    override fun clone(): PageStyleRecordHandle {
        return duplicate()
    }

    override val handle: Long
        get() = _handle

    override val version: RecordVersion
        get() = _version

    fun duplicate() : CwbPageStyleRecordHandle {
        // Native clone returns a new pointer, and the copy keeps that pointer with the same
        // version.
        return CwbPageStyleRecordHandle(clone(handle, version.raw), version)
    }

    override fun release(): Long {
        val handle = _handle
        // After release, handle reads 0, so the caller now owns the returned pointer.
        _handle = 0
        return handle
    }

    override fun destroy() {
        destroy(release(), version.raw)
    }

    override var background: Brush?
        get() {
            throwIfReleased(this)
            return getBackground(handle, version.raw)
        }
        set(value) {
            throwIfReleased(this)
            setBackground(handle, version.raw, value)
        }

    override var id: UUID
        get() {
            throwIfReleased(this)
            return getId(handle, version.raw)
        }
        set(value) {
            throwIfReleased(this)
            setId(handle, version.raw, value)
        }

    @Suppress("unused") // called by the garbage collector
    protected fun finalize() {
        destroy()
    }

    /**
     * These members take precedence over the package-level page record natives, so calls in this
     * class reach the style record's own native methods.
     */
    private external fun clone(handle: Long, version: Int): Long
    private external fun destroy(handle: Long, version: Int)
    private external fun getId(handle: Long, version: Int): UUID
    private external fun setId(handle: Long, version: Int, id: UUID)
}
