/*
 * Holds a titled, indexed group of pages and can shift page indices after pages are inserted.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

data class DocumentStructurePageGroup(
    val groupId: UUID,
    val title: String,
    val index: Double,
    val pages: List<DocumentStructurePage>,
) {
    fun cloneWithNewPageIndices(
        startingPageIndex: Double,
        pagesInsertedCount: Double
    ): DocumentStructurePageGroup {
        return copy(pages = pages.map {
            // Only pages strictly after the starting index move; with start 2.0 and count 3.0,
            // index 4.0 becomes 7.0 while 2.0 stays.
            if (it.index > startingPageIndex)
                it.copy(index = it.index + pagesInsertedCount)
            else it
        })
    }
}
