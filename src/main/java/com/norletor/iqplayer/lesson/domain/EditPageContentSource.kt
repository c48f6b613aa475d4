/*
 * Adapts a PageContentSource to the source-marked interface. Page content events arrive tagged
 * with the given source through SpecialPageContentFlow, while resource lookup and the forwarding
 * preference go straight to the wrapped source.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

import kotlinx.coroutines.flow.Flow

class EditPageContentSource(private val contentSource: PageContentSource, private val source: String?): SourceMarkedPageContentSource{
    override val pageContentEvents: Flow<SourceMarked<PageContentEvent>>
        get() = SpecialPageContentFlow(contentSource.pageContentEvents, source)
    override suspend fun resolveResourceId(resourceId: UUID) = contentSource.openResource(resourceId)
    override val preferOpenResourceForwarding
        get()= contentSource.preferOpenResourceForwarding
}
