/*
 * Maps each structure list to a page id: the stored pageId when an item holds that page, otherwise
 * the first page found; lists without pages emit nothing.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LessonNavigatorOpenPageOrFirstIdMapper(
    private val flow: Flow<List<DocumentStructureItem>>,
    private val pageId: UUID,
) : Flow<UUID> {
    override suspend fun collect(collector: FlowCollector<UUID>) {
        flow.collect(LessonNavigatorOpenPageOrFirstIdEmitter(collector, pageId))
    }
}
