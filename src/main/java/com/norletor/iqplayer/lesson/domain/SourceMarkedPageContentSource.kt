/*
 * Supplies source-tagged page content events and resolves a resource id to a LessonResource, or
 * null.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID

import kotlinx.coroutines.flow.Flow

interface SourceMarkedPageContentSource {
    suspend fun resolveResourceId(resourceId: UUID): LessonResource?
    val pageContentEvents: Flow<SourceMarked<PageContentEvent>>
    val preferOpenResourceForwarding: Boolean
        get() = false
}
