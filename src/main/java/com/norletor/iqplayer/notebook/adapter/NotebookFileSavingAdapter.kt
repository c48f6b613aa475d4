/*
 * Applies lesson-document edits to a notebook file. Structure edits map pages to IMS manifest
 * resource names and create or delete page files, while per-page editors turn titles, styles,
 * canvas, screen shade and annotations into SVG page edits. All editors share the outer adapter's
 * state: the current structure snapshot, page data by page id, image names by resource id and
 * z-indexes by annotation id. setDocumentStructure must run first so page data exists for
 * getPageContentEditor. Until setPage marks a page initialized, most page setters do nothing and
 * added annotations only record their z-index.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.bindings.cwbdocument.AnnotationRecordHandle
import com.norletor.bindings.cwbdocument.UuidProvider
import com.norletor.bindings.cwbdocument.allBackReferenceIds
import com.norletor.iqplayer.cwb.sharedadapter.PageBackgroundRecordSet
import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.document.domain.DocumentStructureEditor
import com.norletor.iqplayer.document.domain.LessonDocumentEditor
import com.norletor.iqplayer.document.domain.PageContentEditor
import com.norletor.iqplayer.document.domain.PageForegroundEditor
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup
import com.norletor.iqplayer.lesson.domain.DocumentStructureSnapshot
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageAnnotation
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.WidgetInfo
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.LppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.createLppAnnotation
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.lpp.createLppStyle
import com.norletor.iqplayer.notebook.adapter.internal.saving.document.svg.createSvgAnnotation
import com.norletor.iqplayer.util.math.SimpleRect

import java.util.UUID
import java.util.concurrent.CancellationException

import timber.log.Timber

class NotebookFileSavingAdapter(
    internal val notebookFileEditor: NotebookFileEditor,
    private val recordConverter: RecordConverter,
    private val uuidProvider: UuidProvider,
) : LessonDocumentEditor {
    /**
     * Null until the first setDocumentStructure, which treats that call as the initial load.
     * addPage and deletePage assert it is non-null, so they throw NullPointerException if called
     * before any structure is set.
     */
    private var documentStructureSnapshot: DocumentStructureSnapshot? = null
    /**
     * Filled by addResource and read for image backgrounds and by SVG annotation conversion
     * through findImageName. A missing entry makes setStyle log an error and leave the background
     * unchanged.
     */
    private val imageNameById = mutableMapOf<UUID, String>()
    /**
     * Page data objects here are shared by reference with PageContentSavingAdapter and
     * PageForegroundSaver, so setting isInitialized through one is visible to the other.
     */
    internal val pageContentSaverDataByPageId = mutableMapOf<UUID, PageContentSaverData>()
    /**
     * A single map held on the outer adapter, so it is shared by every page's foreground saver.
     * Only removeAnnotation deletes entries.
     */
    private val zIndexByAnnotationId = mutableMapOf<UUID, Double>()
    private val documentStructureSaver = DocumentStructureSavingAdapter()
    /**
     * Lazy, so the manifest is opened only by the first structure operation that needs a page
     * resource name.
     */
    private val imsManifestEditor: ImsManifestEditor by lazy { notebookFileEditor.editImsManifest() }

    override fun getDocumentStructureEditor(): DocumentStructureEditor {
        return documentStructureSaver
    }

    override fun getPageContentEditor(pageId: UUID): PageContentEditor {
        // A new adapter is built on every call. Its page data lookup is lazy, so an unknown page
        // id fails only on first use.
        return PageContentSavingAdapter(pageId)
    }

    override fun addResource(
        pageId: UUID,
        resourceId: UUID,
        resource: LessonResource,
    ) {
        // The name returned by the file editor is what image backgrounds and SVG annotations later
        // reference.
        val name = notebookFileEditor.addResource(resourceId, resource)
        imageNameById[resourceId] = name
    }

    override fun saveFilePreview(byteArray: ByteArray) {
        notebookFileEditor.savePreview(byteArray)
    }

    override fun saveFile() {
        notebookFileEditor.saveFile()
    }

    override fun saveFileCopy(destPath: String) {
        notebookFileEditor.saveFileCopy(destPath)
    }

    inner class DocumentStructureSavingAdapter : DocumentStructureEditor {
        override fun setDocumentStructure(
            source: String?,
            snapshot: DocumentStructureSnapshot,
        ) {
            // On the first call, pages already in the file are only mapped to their manifest
            // names. Later calls compare the new structure with the stored one.
            if (documentStructureSnapshot == null) {
                initializeDocumentStructure(snapshot)
            } else {
                updateDocumentStructure(snapshot, source)
            }

            // Whatever addPage and deletePage built step by step is replaced here by the incoming
            // snapshot.
            documentStructureSnapshot = snapshot
        }

        private fun initializeDocumentStructure(snapshot: DocumentStructureSnapshot) {
            snapshot.groups.forEachIndexed { groupIndex, group ->
                group.pages.forEachIndexed { pageIndex, page ->
                    val pageResourceName = imsManifestEditor.getPageResourceName(groupIndex, pageIndex)
                    // isInitialized is false, so setters on this page are skipped until setPage
                    // has run for it.
                    pageContentSaverDataByPageId[page.pageId] = PageContentSaverData(pageResourceName, page.title, false)
                }
            }
        }

        private fun updateDocumentStructure(
            snapshot: DocumentStructureSnapshot,
            source: String?,
        ) {
            // Pages are compared by id only. For example, old [A, B] and new [B, C] adds C and
            // deletes A, while B is left alone even if its title or position changed.
            val existingPages = documentStructureSnapshot?.pages ?: emptyList()
            val existingPageIds = existingPages.map { it.pageId }
            val newPageIds = snapshot.pages.map { it.pageId }

            (newPageIds - existingPageIds).forEach { pageId ->
                addPage(source, snapshot.pages.first { it.pageId == pageId })
            }

            (existingPageIds - newPageIds).forEach { pageId ->
                deletePage(source, documentStructureSnapshot!!.pages.first { it.pageId == pageId })
            }
        }

        private fun copyAndAddPage(
            snapshot: DocumentStructureSnapshot,
            page: DocumentStructurePage,
        ): DocumentStructureSnapshot =
            snapshot.copy(
                groups =
                    snapshot.groups.map { group ->
                        copyAndAddPageIfMatch(group, page)
                    },
            )

        private fun copyAndAddPageIfMatch(
            group: DocumentStructurePageGroup,
            page: DocumentStructurePage,
        ): DocumentStructurePageGroup =
            if (group.groupId == page.groupId) {
                // Re-sorting by index places the page at its intended slot. Existing indices 0 and
                // 2 plus a new page with index 1 give pageIndex 1.
                group.copy(pages = (group.pages + page).sortedBy { it.index })
            } else {
                group
            }

        override fun addPage(
            source: String?,
            page: DocumentStructurePage,
        ) {
            // The page must be in the snapshot before its group and page indices are looked up
            // below.
            documentStructureSnapshot =
                copyAndAddPage(documentStructureSnapshot!!, page)
            val snapshot = documentStructureSnapshot!!

            // indexOfFirst returns -1 when no group matches, and the groups[-1] access on the next
            // line then throws.
            val groupIndex = snapshot.groups.indexOfFirst { it.groupId == page.groupId }
            val pageIndex = snapshot.groups[groupIndex].pages.indexOfFirst { it.pageId == page.pageId }
            val pageResourceName = imsManifestEditor.addNewPageAndGetName(groupIndex, pageIndex)
            // The page file is created and closed at once. The data is marked initialized because
            // a new page has no content to sync from the file.
            notebookFileEditor.createPage(pageResourceName, page.title, page.pageId).close()
            pageContentSaverDataByPageId[page.pageId] = PageContentSaverData(pageResourceName, page.title, isInitialized = true)
        }

        private fun copyAndDeletePage(
            snapshot: DocumentStructureSnapshot,
            page: DocumentStructurePage,
        ): DocumentStructureSnapshot =
            snapshot.copy(
                groups =
                    snapshot.groups.mapNotNull { group ->
                        copyAndDeletePageIfMatch(group, page)
                    },
            )

        private fun copyAndDeletePageIfMatch(
            group: DocumentStructurePageGroup,
            page: DocumentStructurePage,
        ): DocumentStructurePageGroup? =
            if (group.groupId == page.groupId) {
                val pages = group.pages.filter { it.pageId != page.pageId }
                // A group left empty is dropped entirely, which shifts the index of every later
                // group.
                if (pages.isNotEmpty()) group.copy(pages = pages) else null
            } else {
                group
            }

        override fun deletePage(
            source: String?,
            page: DocumentStructurePage,
        ) {
            val snapshot = documentStructureSnapshot!!

            // Indices are taken before removal, because the manifest is addressed by the page's
            // position in the structure that still contains it.
            val groupIndex = snapshot.groups.indexOfFirst { it.groupId == page.groupId }
            val pageIndex = snapshot.groups[groupIndex].pages.indexOfFirst { it.pageId == page.pageId }
            documentStructureSnapshot =
                copyAndDeletePage(documentStructureSnapshot!!, page)
            val pageResourceName = imsManifestEditor.deletePageAndGetName(groupIndex, pageIndex)
            notebookFileEditor.deletePage(pageResourceName)
        }

        private fun <T> addOrAppend(
            list: MutableList<T>,
            index: Int,
            item: T,
        ) {
            // An index past the end appends instead, so with size 2 and index 5 the item goes
            // last.
            if (index in list.indices) {
                list.add(index, item)
            } else {
                list.add(item)
            }
        }
    }

    inner class PageContentSavingAdapter(
        pageId: UUID,
    ) : PageContentEditor {
        /**
         * Lazy, so the IllegalArgumentException for an unknown page id is thrown only when the
         * data is first accessed.
         */
        private val data by lazy {
            pageContentSaverDataByPageId[pageId]
                ?: throw IllegalArgumentException("Unrecognized page id '$pageId'")
        }
        /**
         * Lets close() skip the SVG editor when it was never opened, instead of forcing the lazy
         * value into being.
         */
        var isSvgPageEditorCreated: Boolean = false
            private set

        private val svgPageEditor: SvgPageEditor by lazy {
            // Because the flag is set inside the initializer, the first access to svgPageEditor
            // turns it on.
            isSvgPageEditorCreated = true
            notebookFileEditor.editPage(
                pageName = data.pageResourceName,
                pageTitle = data.pageResourceTitle,
            )
        }

        override val foregroundEditor: PageForegroundSaver by lazy {
            PageForegroundSaver(data, svgPageEditor)
        }

        override fun setPage(
            source: String?,
            snapshot: PageSnapshot,
        ) {
            // Saving is paused for the whole batch, and the finally block resumes it even if a
            // step throws.
            svgPageEditor.pauseSaving()
            try {
                // On a page's first setPage, the title, style and screen shade calls return early
                // and clear() does nothing, because isInitialized is set only at the end. Only the
                // canvas is written, and annotations just record their z-index.
                setTitle(source, snapshot.title)
                setStyle(source, snapshot.style)
                setCanvas(source, snapshot.canvas)
                setScreenShade(source, snapshot.screenShade)

                foregroundEditor.clear()
                // One bad annotation is logged and skipped, while CancellationException is
                // rethrown so that cancellation still propagates.
                snapshot.foreground.forEach { annotation ->
                    try {
                        foregroundEditor.addAnnotation(source, annotation)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        Timber.e(e)
                    }
                }
                // From here on, setters and added annotations on this page write to the SVG.
                data.isInitialized = true
            } finally {
                svgPageEditor.resumeSaving()
            }
        }

        override fun setTitle(
            source: String?,
            title: String,
        ) {
            if (!data.isInitialized) {
                return
            }

            svgPageEditor.updateTitle(title)
        }

        override fun setStyle(
            source: String?,
            style: PageStyle,
        ) {
            if (!data.isInitialized) {
                return
            }

            if (style.annotations.isNotEmpty()) {
                // Styles that carry annotations are not written as a page background.
                return
            }
            val brush =
                createLppStyle(
                    recordConverter.convertPageBackgroundRecordSetToJson(
                        PageBackgroundRecordSet(
                            style.record,
                        ),
                    ),
                ).brush
            // Brush types other than Color and Image leave the background unchanged.
            when (brush.type) {
                "Color" -> {
                    // Packs the channels into one 0xRRGGBB value. For example, r=18, g=52, b=86
                    // gives 0x123456.
                    svgPageEditor.updateBackground(
                        SvgColorBackground((brush.r!! shl 16) or (brush.g!! shl 8) or brush.b!!),
                    )
                }

                "Image" -> {
                    val width = brush.size!!.w
                    val height = brush.size!!.h
                    // The image resource must have been registered through addResource. Otherwise
                    // the background is left unchanged.
                    val resource = imageNameById[brush.imageResourceId]
                    if (resource == null) {
                        Timber.e("Unable to find image id: ${brush.imageResourceId}")
                        return
                    }
                    svgPageEditor.updateBackground(SvgImageBackground(width, height, resource))
                }
            }
        }

        override fun setScreenShade(
            source: String?,
            screenShade: SimpleRect?,
        ) {
            if (!data.isInitialized) {
                return
            }
            // A null shade leaves any existing shade untouched rather than removing it.
            if (screenShade != null) {
                svgPageEditor.updateScreenShade(
                    SvgScreenShade(
                        screenShade.left.toInt(),
                        screenShade.top.toInt(),
                        screenShade.right.toInt(),
                        screenShade.bottom.toInt(),
                    ),
                )
            }
        }

        override fun setCanvas(
            source: String?,
            canvas: PageCanvas,
        ) {
            // Unlike the other setters, this one is not gated on isInitialized. waitForSave is
            // true while the page is still uninitialized.
            svgPageEditor.updatePageSize(
                SvgPageSize(
                    canvas.origSize.x.toInt(),
                    canvas.origSize.y.toInt(),
                ),
                waitForSave = !data.isInitialized,
            )
            svgPageEditor.updateCanvasBounds(
                SvgCanvasBounds(
                    canvas.bounds.left,
                    canvas.bounds.top,
                    canvas.bounds.right,
                    canvas.bounds.bottom,
                ),
                waitForSave = !data.isInitialized,
            )
        }

        override fun close() {
            if (isSvgPageEditorCreated) {
                svgPageEditor.close()
            }
        }
    }

    inner class PageForegroundSaver(
        private val data: PageContentSaverData,
        private val svgPageEditor: SvgPageEditor,
    ) : PageForegroundEditor {
        override fun addAnnotation(
            source: String?,
            annotation: PageAnnotation,
        ) {
            // Before initialization, only the z-index is recorded, so that later insertions are
            // ordered against annotations already in the file.
            if (!data.isInitialized) {
                addAnnotationWhileSyncing(annotation)
            } else {
                updateAnnotation(source, annotation)
            }
        }

        override fun updateAnnotation(
            source: String?,
            annotation: PageAnnotation,
        ) {
            // Declared outside the try so the log shows the JSON when conversion succeeded but the
            // edit failed, and the record id otherwise.
            var json: String? = null
            try {
                restoreKnownAnnotationIfMissing(annotation)
                cloneAnnotationIfBackReferenceFound(annotation)
                // The insertion index is computed before this annotation's new z-index is stored,
                // so the new value is not counted. An older stored value for the same id still is.
                val insertionIndex = calculateInsertionIndex(annotation.zIndex)
                storeZIndex(annotation)
                json = recordConverter.convertAnnotationRecordToJson(annotation.record)
                editAnnotation(json, annotation.widget, insertionIndex)
            } catch (e: Exception) {
                Timber.e(e, "Unable to update annotation: ${json ?: annotation.record.id}")
            }
        }

        override fun removeAnnotation(
            source: String?,
            id: UUID,
        ) {
            // The z-index is dropped even when no notebook id is known for the annotation.
            zIndexByAnnotationId.remove(id)
            // An empty id means no notebook id is mapped, and then nothing is removed from the
            // SVG.
            val svgId = uuidProvider.getNotebookId(id).orEmpty()
            if (svgId.isNotEmpty()) {
                svgPageEditor.removeAnnotation(svgId)
            }
        }

        private fun restoreKnownAnnotationIfMissing(annotation: PageAnnotation) {
            val id = annotation.record.id
            val svgId = uuidProvider.getNotebookId(id).orEmpty()
            // A known annotation that is absent from the foreground is restored before it is
            // edited.
            if (svgId.isNotEmpty() && !svgPageEditor.containsForegroundAnnotation(svgId)) {
                svgPageEditor.restoreAnnotation(svgId)
            }
        }

        private fun cloneAnnotationIfBackReferenceFound(annotation: PageAnnotation) {
            // Runs only when the record carries a backReferenceId property and isClonedAnnotation
            // agrees.
            backReferenceId(annotation.record)?.let { backReferenceId ->
                if (isClonedAnnotation(annotation.id, backReferenceId)) {
                    // Clone the annotation for a reference annotation.
                    val newSvgId = annotation.record.allBackReferenceIds
                    // Copies the existing SVG element named by the back reference under the id
                    // taken from allBackReferenceIds.
                    svgPageEditor.cloneAnnotation(backReferenceId, newSvgId)
                }
            }
        }

        private fun editAnnotation(
            json: String,
            info: WidgetInfo?,
            insertionIndex: Int,
        ) {
            val lpp = createLppAnnotation(json, info)
            // The callbacks supply notebook ids, created on demand, and image names taken from
            // imageNameById.
            val svg = createSvgAnnotation(lpp, ::findOrGenerateSvgId, ::findImageName)
            svgPageEditor.editAnnotation(svg, insertionIndex)
        }

        private fun storeZIndex(annotation: PageAnnotation) {
            zIndexByAnnotationId[annotation.id] = annotation.zIndex
        }

        private fun calculateInsertionIndex(zIndex: Double): Int {
            val zIndexes = zIndexByAnnotationId.values.sorted()
            // Binary search over the sorted z-indexes. With [1.0, 3.0, 5.0], z-index 4.0 gives -3,
            // which maps to position 2, while an exact match such as 3.0 returns its own position
            // 1.
            return zIndexes.binarySearch { it.compareTo(zIndex) }.let { index ->
                if (index < 0) {
                    -(index + 1)
                } else {
                    index
                }
            }
        }

        private fun isClonedAnnotation(
            cwbId: UUID,
            backReferenceId: String,
        ): Boolean {
            val svgId = uuidProvider.getNotebookId(cwbId).orEmpty()
            val isExistingAnnotation = svgId.isNotEmpty()
            val backReferenceExists = svgPageEditor.containsForegroundAnnotation(backReferenceId)
            // Cloning applies only to an annotation with no notebook id yet whose back-referenced
            // element exists in the foreground.
            return !isExistingAnnotation && backReferenceExists
        }

        private fun addAnnotationWhileSyncing(annotation: PageAnnotation) {
            zIndexByAnnotationId[annotation.id] = annotation.zIndex
        }

        private fun findOrGenerateSvgId(annotation: LppAnnotation): String {
            // Reuses the mapped notebook id, or creates one with the "annotation." prefix.
            return uuidProvider.getOrCreateNotebookId(annotation.id, "annotation.")
        }

        private fun findImageName(imageResourceId: UUID): String? = imageNameById[imageResourceId]

        private fun backReferenceId(record: AnnotationRecordHandle): String? {
            return record.properties["backReferenceId"]
        }

        private fun backReferenceId(annotation: LppAnnotation): String? {
            return annotation.properties.mapNotNull { it["backReferenceId"] }.firstOrNull()
        }

        /**
         * Does nothing before initialization. Afterwards it removes every foreground SVG element
         * but keeps the z-index map.
         */
        fun clear() {
            if (!data.isInitialized) {
                return
            }

            svgPageEditor.listForegroundSvgIds().forEach { svgId ->
                svgPageEditor.removeAnnotation(svgId)
            }
        }
    }
}
