package com.norletor.bindings.cwbdocument

enum class RecordVersion(val raw : Int) {
    V1(1),
    V2(2),
    V3(3);

    companion object {
        fun from(value: Int): RecordVersion {
            // Entries are declared in raw order, so value - 1 indexes the match; for example, 2
            // gives index 1, which is V2.
            if (value > 3 || value < 1) {
                throw IllegalArgumentException("RecordVersion: Value out of range.")
            }
            return RecordVersion.values()[value - 1]
        }
    }
}
