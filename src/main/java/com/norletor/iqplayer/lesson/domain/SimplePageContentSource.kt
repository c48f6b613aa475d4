/*
 * Replays given page content events as a flow and resolves resource ids through stored suspending
 * loaders.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

open class SimplePageContentSource(
    override val pageContentEvents: Flow<PageContentEvent>,
    private val resources: Map<UUID, suspend () -> LessonResource> = mapOf()
) : PageContentSource {

    constructor(vararg events: PageContentEvent) : this(events.asFlow())

    /**
     * Wraps each plain resource in a suspend lambda that returns it, so both constructors fill one
     * loader map.
     */
    constructor(events: List<PageContentEvent>, resources: Map<UUID, LessonResource> = mapOf()) : this(
        events.asFlow(), resources.mapValues { suspend { it.value } }
    )

    override suspend fun openResource(resourceId: UUID): LessonResource = resources.getValue(resourceId).invoke()
}
