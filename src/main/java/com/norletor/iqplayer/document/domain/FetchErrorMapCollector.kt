/*
 * Adapts a collector of source-marked errors so it accepts documents, emitting each document's
 * fetched error downstream.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector

internal class FetchErrorMapCollector<T>(
    private val collector: FlowCollector<SourceMarked<Throwable>>
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        // Any value that is not a LessonDocument throws ClassCastException here.
        val document = value as LessonDocument
        val error = document.fetchError()
        collector.emit(SourceMarked(error.first, error.second))
    }
}
