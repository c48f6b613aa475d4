/*
 * Applies document-structure edits to a shared DocumentStructureData by swapping in modified
 * copies of its snapshot, never by mutating groups in place. setDocumentStructure must run before
 * addPage or deletePage, because both read the snapshot with !! and throw while it is null. The
 * source argument is ignored everywhere.
 */
package com.norletor.iqplayer.notebook.adapter.internal

import com.norletor.iqplayer.document.domain.DocumentStructureEditor
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot

class DocumentStructureDataEditor(
    private val documentStructureData: DocumentStructureData
) : DocumentStructureEditor {

    override fun setDocumentStructure(
        source: String?,
        snapshot: DocumentStructureSnapshot
    ) {
        documentStructureData.snapshot = snapshot
    }

    private fun DocumentStructureSnapshot.copyAndAddPage(
        page: DocumentStructurePage
    ): DocumentStructureSnapshot =
        copy(groups = groups.map { it.copyAndAddPageIfMatch(page) })

    private fun DocumentStructurePageGroup.copyAndAddPageIfMatch(
        page: DocumentStructurePage
    ): DocumentStructurePageGroup =
        if (groupId != page.groupId) {
            this
        } else {
            // Appending and then sorting keeps pages in index order: indices 0 and 2 plus a page
            // with index 1 give 0, 1, 2. An existing pageId is not replaced, so adding a page
            // twice leaves two entries.
            copy(pages = (pages + page).sortedBy { it.index })
        }

    override fun addPage(source: String?, page: DocumentStructurePage) {
        val snapshot = documentStructureData.snapshot!!
        documentStructureData.snapshot = snapshot.copyAndAddPage(page)
    }

    private fun DocumentStructureSnapshot.copyAndDeletePage(
        page: DocumentStructurePage
    ): DocumentStructureSnapshot =
        copy(groups = groups.mapNotNull { it.copyAndDeletePageIfMatch(page) })

    // Groups left without pages are dropped.
    private fun DocumentStructurePageGroup.copyAndDeletePageIfMatch(
        page: DocumentStructurePage
    ): DocumentStructurePageGroup? =
        if (groupId != page.groupId) {
            this
        } else {
            // Every page with the given pageId is removed. Deleting from a groupId that matches no
            // group leaves the snapshot unchanged.
            copy(pages = pages.filterNot { it.pageId == page.pageId })
                .takeIf { it.pages.isNotEmpty() }
        }

    override fun deletePage(source: String?, page: DocumentStructurePage) {
        val snapshot = documentStructureData.snapshot!!
        documentStructureData.snapshot = snapshot.copyAndDeletePage(page)
    }
}
