/*
 * Implements LessonDocument for a lesson that cannot be used: saves, edits, addResource,
 * resetPageContent and setError return without effect. fetchError reports a LockedLessonException,
 * and resolveResourceId throws one.
 */
package com.norletor.iqplayer

import com.norletor.commonplayer.util.kotlin.neverFlow
import com.norletor.iqplayer.document.domain.DocumentStructureEditor
import com.norletor.iqplayer.document.domain.LessonDocument
import com.norletor.iqplayer.document.domain.PageContentEditor
import com.norletor.iqplayer.lesson.domain.LessonResource
import java.util.UUID
import kotlinx.coroutines.flow.Flow

class LockedNotebookLesson : LessonDocument {
    /**
     * A new exception is created on each call, and the source is null.
     */
    override suspend fun fetchError(): Pair<String?, Throwable> = null to LockedLessonException()

    override suspend fun saveFilePreview(byteArray: ByteArray) {}
    override suspend fun saveFile() {}

    override suspend fun saveFileCopy(destPath: String) {}

    /**
     * The supplied edits flow is never collected, so nothing in it is applied.
     */
    override suspend fun editDocumentStructure(edits: Flow<DocumentStructureEditor.() -> Unit>) {}

    override val documentStructureEdits: Flow<DocumentStructureEditor.() -> Unit>
        get() = neverFlow()

    override suspend fun editPageContent(
        pageId: UUID,
        edits: Flow<PageContentEditor.() -> Unit>,
    ) {}

    override fun getPageContentEdits(pageId: UUID): Flow<PageContentEditor.() -> Unit> = neverFlow()

    override suspend fun addResource(
        pageId: UUID,
        resourceId: UUID,
        resource: LessonResource,
        preferResourceForwarding: Boolean,
    ) {}

    /**
     * No resource can be returned, so callers must handle this throw.
     */
    override fun resolveResourceId(resourceId: UUID): LessonResource {
        throw LockedLessonException()
    }

    override fun resetPageContent(pageId: UUID) {}

    /**
     * Errors are dropped, so fetchError keeps reporting the locked state.
     */
    override fun setError(source: String?, error: Throwable) {}
}
