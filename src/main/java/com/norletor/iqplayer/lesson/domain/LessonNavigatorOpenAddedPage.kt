/*
 * Checks whether any listed item's page shares the stored new page's id.
 */
package com.norletor.iqplayer.lesson.domain

internal class LessonNavigatorOpenAddedPage(private val newPage: DocumentStructurePage) {
    operator fun invoke(items: List<DocumentStructureItem>): Boolean {
        return items.map { it.page?.pageId }.contains(newPage.pageId)
    }
}
