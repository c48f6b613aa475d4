/*
 * Declares a lesson whose open page ids, structure events and errors arrive tagged with their
 * SourceMarked origin, alongside flows for editing mode and the open lab lesson.
 */
package com.norletor.iqplayer.lesson.domain

import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface SourceMarkedInteractiveLesson {
    val openPageIds: Flow<SourceMarked<UUID>>
    val documentStructureEvents: Flow<SourceMarked<DocumentStructureEvent>>
    val isAdvancedEditingEnabled: Flow<Boolean>

    val openLabLessonId: Flow<UUID?>

    suspend fun resolveResourceId(resourceId: UUID): LessonResource

    suspend fun editDocumentStructure(events: Flow<SourceMarked<DocumentStructureEvent>>)

    fun getInteractivePage(pageId: UUID): SourceMarkedInteractivePage

    suspend fun fetchError(): SourceMarked<Throwable>?

    fun setOpenPageId(pageId: SourceMarked<UUID>)

    fun setOpenLabLessonId(labLessonId: UUID?)

    /**
     * The default body does nothing, so implementers may skip error reporting.
     */
    fun setError(error: SourceMarked<Throwable>) {}
}
