/*
 * Wraps a native annotation record list by handle and version. It cannot be cloned, and destroy,
 * which finalize also runs, zeroes the handle and frees the native list through the private
 * external destroy.
 */
package com.norletor.bindings.cwbdocument

/** JNI-backed implementation of the [AnnotationRecordListHandle]. */
class CwbAnnotationRecordListHandle(recordHandle: Long, recordVersion: RecordVersion) : AnnotationRecordListHandle {
    override var handle: Long = recordHandle
        private set

    override var version: RecordVersion = recordVersion
        private set

    @Suppress("UNUSED")
    constructor(recordHandle: Long, recordVersionRaw: Int) : this(recordHandle, RecordVersion.from(recordVersionRaw))

    override fun clone(): CwbAnnotationRecordListHandle {
        throw UnsupportedOperationException("Clone is not supported.")
    }

    override fun release(): Long {
        val h = handle
        handle = 0
        return h
    }

    /**
     * There is no ownership flag, so every call reaches the native destroy with the released
     * handle.
     */
    override fun destroy() {
        destroy(release(), version.raw)
    }

    protected fun finalize() {
        destroy()
    }

    private external fun destroy(handle: Long, version: Int)
}
