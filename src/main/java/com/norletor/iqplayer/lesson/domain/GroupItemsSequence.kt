package com.norletor.iqplayer.lesson.domain

/**
 * Yields an item for the group itself, followed by an item for each of its pages
 */
fun DocumentStructurePageGroup.pageGroupItems(): Sequence<DocumentStructureItem> = sequence {
    yield(DocumentStructureItem(pageGroup = this@pageGroupItems))
    // Pages follow the group item in list order, so an empty group yields only the group item.
    yieldAll(pages.map { DocumentStructureItem(page = it) })
}
