package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector

/** Hands the events read from the document for [page] on to its collector. */
internal class PageContentEventCollector(
    private val page: InteractiveLessonDocument.InteractiveLessonDocumentPage,
    private val collector: FlowCollector<SourceMarked<PageContentEvent>>
) : FlowCollector<SourceMarked<PageContentEvent>> {
    override suspend fun emit(value: SourceMarked<PageContentEvent>) {
        collector.emit(value)
    }
}
