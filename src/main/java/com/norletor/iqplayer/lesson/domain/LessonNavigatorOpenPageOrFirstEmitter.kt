/*
 * Passes each list of structure items on to the wrapped collector, but only when the list is not
 * empty.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.FlowCollector

internal class LessonNavigatorOpenPageOrFirstEmitter(
    private val collector: FlowCollector<List<DocumentStructureItem>>,
) : FlowCollector<List<DocumentStructureItem>> {
    override suspend fun emit(value: List<DocumentStructureItem>) {
        // Empty lists are dropped silently, so the downstream collector never receives an empty
        // structure.
        if (value.isNotEmpty()) {
            collector.emit(value)
        }
    }
}
