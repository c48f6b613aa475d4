package com.norletor.bindings.cwbdocument

/**
 * A handle to one record of the whiteboard engine: the engine's pointer and the record version that
 * every call on it passes along.
 */
interface RecordHandle {
    val handle: Long
    val version: RecordVersion

    fun clone(): RecordHandle

    /** Gives up ownership of the engine record and returns its pointer; the handle is 0 afterwards. */
    fun release(): Long

    fun destroy()
}

fun throwIfReleased(record: RecordHandle) {
    check(record.handle != 0L) { "The record has been released." }
}

@JvmName("throwIfThisReleased")
fun RecordHandle.throwIfReleased() = throwIfReleased(this)

fun throwIfV1Record(version: RecordVersion, what: String) {
    if (version == RecordVersion.V1) throw UnsupportedOperationException("$what is not supported by V1 records.")
}

fun RecordHandle.throwIfV1Record(what: String) = throwIfV1Record(version, what)

fun RecordHandle.throwIfNotV1Record(what: String) {
    if (version != RecordVersion.V1) throw UnsupportedOperationException("$what is supported by V1 records only.")
}

fun RecordHandle.throwIfNotV3Record(what: String) {
    if (version != RecordVersion.V3) throw UnsupportedOperationException("$what is supported by V3 records only.")
}
