/*
 * Defines a lesson document: flows of edit lambdas for page content and structure, resource
 * registration and lookup, saving to its file, a preview or a copy, and an error slot written by
 * setError and read by fetchError.
 */
package com.norletor.iqplayer.document.domain

import com.norletor.iqplayer.lesson.domain.LessonResource
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface LessonDocument {

    fun getPageContentEdits(pageId: UUID): Flow<(PageContentEditor) -> Unit>

    val documentStructureEdits: Flow<(DocumentStructureEditor) -> Unit>

    fun resetPageContent(pageId: UUID)

    /**
     * Kotlin callers are not forced to handle this IOException, since Kotlin has no checked
     * exceptions.
     */
    @Throws(IOException::class)
    suspend fun addResource(pageId: UUID, resourceId: UUID, resource: LessonResource,
                            preferResourceForwarding: Boolean)

    fun resolveResourceId(resourceId: UUID): LessonResource

    suspend fun saveFile()

    suspend fun saveFilePreview(byteArray: ByteArray)

    suspend fun saveFileCopy(destPath: String)

    suspend fun editPageContent(pageId: UUID, edits: Flow<(PageContentEditor) -> Unit>)

    suspend fun editDocumentStructure(edits: Flow<(DocumentStructureEditor) -> Unit>)

    fun setError(source: String?, error: Throwable)

    suspend fun fetchError(): Pair<String?, Throwable>
}
