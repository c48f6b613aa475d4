package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.SourceMarked
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/** Turns one page content edit into the events it records, in the order the edit makes them. */
internal class PageContentEventMapper : suspend ((PageContentEditor) -> Unit) -> Flow<SourceMarked<PageContentEvent>> {
    override suspend fun invoke(edit: (PageContentEditor) -> Unit): Flow<SourceMarked<PageContentEvent>> =
        edit.toEvents().asFlow()
}
