package com.norletor.bindings.cwbdocument

/** The engine's record types by their raw version. */
enum class CWBRecordType(val version: Int) {
    CWBRecordTypeV1(1),
    CWBRecordTypeV2(2)
}
