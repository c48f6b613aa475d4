/*
 * Contract for a lesson that serves pages, edits and streams document structure events, tracks the
 * open page, resolves resources and reports errors.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface InteractiveLesson {

    fun getInteractivePage(pageId: UUID): InteractivePage

    suspend fun editDocumentStructure(events: Flow<DocumentStructureEvent>)

    val documentStructureEvents: Flow<DocumentStructureEvent>
    val openPageIds: Flow<UUID?>
    fun setOpenPageId(pageId: UUID?)

    suspend fun resolveResourceId(resourceId: UUID): LessonResource

    suspend fun fetchError(): Throwable?

    fun setError(error: Throwable) {}
    val openLabLessonId: Flow<UUID?>
}
