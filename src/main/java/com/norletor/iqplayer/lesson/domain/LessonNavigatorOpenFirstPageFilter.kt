/*
 * Wraps a flow of structure lists so that collecting it skips any empty lists.
 */
package com.norletor.iqplayer.lesson.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LessonNavigatorOpenFirstPageFilter(
    private val flow: Flow<List<DocumentStructureItem>>,
) : Flow<List<DocumentStructureItem>> {
    override suspend fun collect(collector: FlowCollector<List<DocumentStructureItem>>) {
        // Each collect call wraps the given collector in a new
        // LessonNavigatorOpenFirstPageEmitter.
        flow.collect(LessonNavigatorOpenFirstPageEmitter(collector))
    }
}
