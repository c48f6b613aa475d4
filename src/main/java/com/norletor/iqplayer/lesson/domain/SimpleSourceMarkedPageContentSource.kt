/*
 * Replays SourceMarked page content events as a flow and resolves resource ids through suspending
 * loaders keyed by UUID.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

open class SimpleSourceMarkedPageContentSource(
    override val pageContentEvents: Flow<SourceMarked<PageContentEvent>>,
    private val resources: Map<UUID, suspend () -> LessonResource> = mapOf()
) : SourceMarkedPageContentSource {
    constructor(vararg events: SourceMarked<PageContentEvent>) : this(events.asFlow())
    constructor(events: List<SourceMarked<PageContentEvent>>, resources: Map<UUID, LessonResource> = mapOf()) : this(
        events.asFlow(), resources.mapValues { suspend { it.value } }
    )

    /**
     * getValue throws NoSuchElementException for an id with no entry; after the vararg constructor
     * the map is empty, so every call throws.
     */
    override suspend fun resolveResourceId(resourceId: UUID): LessonResource = resources.getValue(resourceId).invoke()
}
