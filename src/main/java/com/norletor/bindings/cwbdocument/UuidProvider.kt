package com.norletor.bindings.cwbdocument

import java.util.UUID

/**
 * Pairs the UUIDs of the engine's records with the ids that a notebook file gives the same pages
 * and annotations, so that a saved file keeps the ids it was read with.
 */
interface UuidProvider {
    /** Identifies this provider to the engine's notebook reader. */
    val handle: Long

    fun getNotebookId(uuid: UUID): String?

    fun getOrCreateNotebookId(uuid: UUID, prefix: String): String

    fun registerUuidAndNotebookId(uuid: UUID, notebookId: String)

    fun removeByNotebookId(notebookId: String)

    /** The pairs as a string that UuidProviderImpl(state) reads back. */
    fun saveState(): String
}
