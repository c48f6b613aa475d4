/*
 * Serves a fixed flow of page content events and opens resources through a suspending loader
 * looked up by UUID.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

open class SimpleCoroutinePageContentSource(
    override val pageContentEvents: Flow<PageContentEvent>,
    private val resources: Map<UUID, suspend () -> LessonResource> = mapOf()
) : PageContentSource {

    constructor(vararg events: PageContentEvent) : this(events.asFlow())

    constructor(events: List<PageContentEvent>, resources: Map<UUID, LessonResource> = mapOf()) : this(
        events.asFlow(), resources.mapValues { suspend { it.value } }
    )

    /**
     * An unknown id throws NoSuchElementException from getValue; a known loader runs again on
     * every call.
     */
    override suspend fun openResource(resourceId: UUID): LessonResource = resources.getValue(resourceId).invoke()
}
