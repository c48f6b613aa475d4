/*
 * Keeps an in-memory copy of a lesson document's structure and per-page content, applies each
 * incoming edit to it, mirrors the edit to an optional saving editor and republishes it to
 * subscribers. Each edits flow starts with one edit rebuilt from the current data, if there is
 * any, and then continues with the publisher's live edits through emitAllOnCompletion. Resources
 * are either kept as given or stored through ResourceHelper and remembered by file path. The save
 * calls only pass through to the saving editor, and do nothing when it is null.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.commonplayer.util.kotlin.collectAndLogError
import com.norletor.commonplayer.util.kotlin.emitAllOnCompletion
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.iqplayer.document.domain.DocumentStructureEditor
import com.norletor.iqplayer.document.domain.LessonDocument
import com.norletor.iqplayer.document.domain.LessonDocumentEditor
import com.norletor.iqplayer.document.domain.PageContentEditor
import com.norletor.iqplayer.lesson.domain.FileLessonResource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.notebook.adapter.internal.DocumentStructureData
import com.norletor.iqplayer.notebook.adapter.internal.DocumentStructureDataEditor
import com.norletor.iqplayer.notebook.adapter.internal.PageContentData
import com.norletor.iqplayer.notebook.adapter.internal.PageContentDataEditor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import timber.log.Timber
import java.io.FileNotFoundException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class NotebookDocument(private val savingEditor: LessonDocumentEditor?, private val resourceHelper: ResourceHelper) : LessonDocument {

    private val documentStructure = DocumentStructure()
    override val documentStructureEdits = documentStructure.edits

    /**
     * Entries are created on demand by editPageContent or getPageContentEdits and are never
     * removed, so edits and subscriptions for the same page share one PageContent.
     */
    private val pageContentByPageId = mutableMapOf<UUID, PageContent>()

    /**
     * A resource id ends up in at most one of these two maps, because addResource returns early
     * when either map already holds it.
     */
    private val filePathsByResourceId = ConcurrentHashMap<UUID, String>()
    private val deferedResourcesById = ConcurrentHashMap<UUID, LessonResource>()

    /**
     * Only the first setError call takes effect, since a CompletableDeferred completes once;
     * fetchError suspends until that happens.
     */
    private val _error = CompletableDeferred<Pair<String?, Throwable>>()

    override fun setError(source: String?, error: Throwable) {
        _error.complete(source to error)
    }

    override suspend fun fetchError(): Pair<String?, Throwable> {
        return _error.await()
    }

    override suspend fun editDocumentStructure(command: Flow<(DocumentStructureEditor) -> Unit>) {
        documentStructure.edit(command)
    }

    override suspend fun editPageContent(pageId: UUID, command: Flow<(PageContentEditor) -> Unit>) {
        pageContentByPageId.getOrPut(pageId) { PageContent(pageId) }.edit(command)
    }

    override fun resetPageContent(pageId: UUID) {
        // On a page that was never created this does nothing; on an existing page it keeps the
        // entry and its publisher, so current subscribers stay attached.
        pageContentByPageId[pageId]?.reset()
    }

    override fun getPageContentEdits(pageId: UUID): Flow<(PageContentEditor) -> Unit> {
        return pageContentByPageId.getOrPut(pageId) { PageContent(pageId) }.edits
    }

    override suspend fun addResource(pageId: UUID, resourceId: UUID, resource: LessonResource,
                                     preferResourceForwarding: Boolean) {
        if (resourceId == UUID(0L, 0L)) return
        if (preferResourceForwarding) {
            // The first registration wins whatever the mode. For example, an id first added with
            // forwarding and later added without it stays a held resource and gets no file path.
            if (resourceId in deferedResourcesById.keys || resourceId in filePathsByResourceId.keys) {
                // resource already registered, do nothing
                return
            }
            deferedResourcesById[resourceId] = resource
            // forward the resource as-is to the saving editor
            savingEditor?.addResource(pageId, resourceId, resource)
        } else {
            if (resourceId in deferedResourcesById.keys || resourceId in filePathsByResourceId.keys) {
                // ignore duplicates
                return
            }
            // The saving editor receives a FileLessonResource for the stored path, not the
            // original resource.
            val path = resourceHelper.addResourceForFilePath(resourceId, resource)
            filePathsByResourceId[resourceId] = path
            savingEditor?.addResource(pageId, resourceId, FileLessonResource(path))
        }
    }

    override fun resolveResourceId(resourceId: UUID): LessonResource {
        // Held resources are checked first, and file paths are resolved again through
        // resourceHelper on every call.
        val resource = deferedResourcesById[resourceId] ?: filePathsByResourceId[resourceId]?.let {
            resourceHelper.resolveFileResource(it)
        }
        // An unknown id throws instead of returning null.
        return resource ?: throw FileNotFoundException("Resource: $resourceId")
    }

    override suspend fun saveFilePreview(byteArray: ByteArray) {
        savingEditor?.saveFilePreview(byteArray)
    }

    override suspend fun saveFile() {
        savingEditor?.saveFile()
    }

    override suspend fun saveFileCopy(destPath: String) {
        savingEditor?.saveFileCopy(destPath)
    }

    private inner class DocumentStructure {

        private val documentStructureData = DocumentStructureData()
        internal val _editPublisher = mutablePublishFlow<(DocumentStructureEditor) -> Unit>()

        /**
         * The snapshot flow is cold, so each collector gets the structure as it is when collection
         * starts. The unlimited buffer lets the upstream run ahead of a slow collector.
         */
        val edits = edits(documentStructureData).emitAllOnCompletion(_editPublisher).buffer(Channel.UNLIMITED)

        fun edits(data: DocumentStructureData): Flow<(DocumentStructureEditor) -> Unit> = flow {
            Timber.d("NDoc emitting doc structure: ${data.snapshot}")
            if (data.snapshot != null) {
                // The lambda reads data.snapshot again when an editor runs it, so it applies the
                // value at that moment rather than the one seen by the null check.
                emit { editor -> editor.setDocumentStructure(null, data.snapshot!!) }
            }
        }

        suspend fun edit(editFlow: Flow<(DocumentStructureEditor) -> Unit>) {
            val editor = DocumentStructureDataEditor(documentStructureData)
            // The saving structure editor is closed by use once the edit flow finishes or fails.
            savingEditor?.getDocumentStructureEditor().use { savingDocumentStructureEditor ->
                editFlow.collectAndLogError {
                    // Order matters: the local data is updated first, then the saving editor, and
                    // only then is the edit published. Subscribers therefore never receive an edit
                    // that the local data has not yet taken.
                    it(editor)
                    savingDocumentStructureEditor?.let { saveEditor -> it(saveEditor) }
                    _editPublisher.tryEmit(it)
                }
            }
        }
    }

    private inner class PageContent(private val pageId: UUID) {

        private val pageContentData = PageContentData()
        internal val editsPublisher = mutablePublishFlow<(PageContentEditor) -> Unit>()
        val edits = edits(pageContentData).emitAllOnCompletion(editsPublisher)
            .buffer(Channel.UNLIMITED)

        private fun edits(data: PageContentData): Flow<(PageContentEditor) -> Unit> = flow {
            if (data.isInitialized) {
                // Title, style and canvas are force-unwrapped when an editor runs the lambda, so a
                // page marked initialized is expected to have all three set.
                emit { editor ->
                    editor.setPage(
                        null,
                        PageSnapshot(
                            title = data.title!!,
                            style = data.style!!,
                            canvas = data.canvas!!,
                            screenShade = data.screenShade,
                            foreground = data.foregroundAnnotations.values.toList()
                        )
                    )
                }
            }
        }

        suspend fun edit(commandFlow: Flow<(PageContentEditor) -> Unit>) {
            val editor = PageContentDataEditor(pageContentData)
            val savingPageContentEditor = savingEditor?.getPageContentEditor(pageId)
            // The try/finally closes the saving page editor even when collection fails or is
            // cancelled.
            try {
                commandFlow.collectAndLogError {
                    it(editor)
                    savingPageContentEditor?.let { saveEditor -> it(saveEditor) }
                    editsPublisher.tryEmit(it)
                }
            } finally {
                savingPageContentEditor?.close()
            }
        }

        /**
         * Clearing the data means later subscribers get no snapshot edit. Nothing is emitted, so
         * existing subscribers are not told that the page was reset.
         */
        fun reset() {
            pageContentData.apply {
                this.isInitialized = false
                this.title = null
                this.style = null
                this.screenShade = null
                this.canvas = null
                this.foregroundAnnotations.clear()
            }
        }
    }
}
