/*
 * Turns a flow of documents into a flow of their fetch errors, where each collection runs the
 * source flow through FetchErrorMapCollector, calling fetchError once per document.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FetchErrorMappedFlow(
    private val flow: Flow<LessonDocument>
) : Flow<SourceMarked<Throwable>> {

    override suspend fun collect(collector: FlowCollector<SourceMarked<Throwable>>) {
        flow.collect(FetchErrorMapCollector(collector))
    }
}
