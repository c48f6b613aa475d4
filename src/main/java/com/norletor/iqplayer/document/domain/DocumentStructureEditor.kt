package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot

/**
 * Interface for managing the structure of the document being displayed at the current time.
 * Allows the user to manage the position of pages in relation to each other.
 */
interface DocumentStructureEditor : AutoCloseable {
    /**
     * Sets the document structure.
     *
     * This method should add/edit/delete page ids so that they match the structure given.
     *
     * @param source The source of the call
     * @param snapshot The [DocumentStructureSnapshot] to set.
     */
    fun setDocumentStructure(source: String?, snapshot: DocumentStructureSnapshot)

    /**
     * Adds a page to the document.
     *
     * @param source The source of the call
     * @param page The [DocumentStructurePage] to add
     */
    fun addPage(source: String?, page: DocumentStructurePage)

    /**
     * Deletes a page from the document.
     *
     * @param source The source of the call
     * @param page The [DocumentStructurePage] to delete
     */
    fun deletePage(source: String?, page: DocumentStructurePage)

    /**
     * Closes this document structure, it cannot be used after this is called.
     */
    override fun close() {}
}
