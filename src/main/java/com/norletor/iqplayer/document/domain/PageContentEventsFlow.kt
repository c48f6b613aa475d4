/*
 * Streams one page's content events into a collector: it waits for the document, takes that page's
 * edits, expands each edit into events and forwards them through PageContentEventCollector.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.commonplayer.util.kotlin.collectAndLogError
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flatMapConcat

internal class PageContentEventsFlow(
    private val document: InteractiveLessonDocument,
    private val page: InteractiveLessonDocument.InteractiveLessonDocumentPage,
) {
    suspend operator fun invoke(collector: FlowCollector<SourceMarked<PageContentEvent>>) {
        document.document
            .await()
            .getPageContentEdits(page.pageId)
            .flatMapConcat(PageContentEventMapper())
            .collectAndLogError(PageContentEventCollector(page, collector)::emit)
    }
}
