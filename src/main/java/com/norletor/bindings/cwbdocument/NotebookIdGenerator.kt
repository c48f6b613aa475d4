package com.norletor.bindings.cwbdocument

import java.util.UUID

/** Makes new ids for the elements of a notebook file. */
interface NotebookIdGenerator {
    /** A new id in the classic notebook form: the prefix (such as "page." or "annotation.") and a fresh GUID. */
    fun classic(prefix: String): String
}

class NotebookIdGeneratorImpl : NotebookIdGenerator {
    override fun classic(prefix: String): String = prefix + UUID.randomUUID().toString().uppercase()
}
