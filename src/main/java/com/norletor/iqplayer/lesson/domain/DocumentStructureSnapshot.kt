/*
 * Holds the document's groups and, when pages are inserted after the open page, shifts later page
 * indices inside that page's group only.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class DocumentStructureSnapshot(
    val groups: List<DocumentStructurePageGroup>,
) {
    /**
     * Recomputed on each access by flattening the groups in order.
     */
    val pages: List<DocumentStructurePage>
        get() = groups.flatMap { it.pages }

    fun cloneWithNewPageIndices(
        openPageId: UUID,
        pagesInsertedCount: Double,
    ): DocumentStructureSnapshot {
        val newGroups = groups.toMutableList()
        // Throws if no page has openPageId, since indexOfFirst then gives -1.
        val openPage = pages[pages.indexOfFirst { it.pageId == openPageId }]
        val groupIndex = groups.indexOfFirst { it.groupId == openPage.groupId }
        // Other groups are kept as they are.
        newGroups[groupIndex] = groups[groupIndex]
            .cloneWithNewPageIndices(openPage.index, pagesInsertedCount)
        return DocumentStructureSnapshot(newGroups.toList())
    }
}
