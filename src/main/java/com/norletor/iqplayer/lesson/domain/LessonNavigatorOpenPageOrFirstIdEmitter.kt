package com.norletor.iqplayer.lesson.domain

import java.util.UUID

import kotlinx.coroutines.flow.FlowCollector

internal class LessonNavigatorOpenPageOrFirstIdEmitter(
    private val collector: FlowCollector<UUID>,
    private val pageId: UUID,
) : FlowCollector<List<DocumentStructureItem>> {
    /**
     * When pageId appears more than once, the earliest matching item is used.
     */
    override suspend fun emit(value: List<DocumentStructureItem>) {
        // Falls back to the first page when the requested one is not in the list
        val pageOrNull = value.find { it.page?.pageId == pageId }?.page ?: value.firstNotNullOfOrNull { it.page }
        // A list with no pages emits nothing, so there can be fewer ids than lists.
        if (pageOrNull != null) {
            collector.emit(pageOrNull.pageId)
        }
    }
}
