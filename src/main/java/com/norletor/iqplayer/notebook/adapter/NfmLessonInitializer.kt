/*
 * Loads a notebook file into a lesson. The manifest is turned into a document structure first,
 * then each listed page is read, converted and installed on its interactive page along with its
 * resource lookup. Reading and conversion run on documentContext, while lesson updates run in the
 * caller's context.
 */
package com.norletor.iqplayer.notebook.adapter

import com.norletor.iqplayer.document.domain.CorruptDocumentException
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LocalInteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.setDocumentStructure
import com.norletor.iqplayer.lesson.domain.unsourced
import com.norletor.iqplayer.notebook.adapter.internal.reading.NfmPageLocation
import com.norletor.iqplayer.notebook.adapter.internal.reading.NfmToDocumentStructureConverter
import com.norletor.iqplayer.notebook.adapter.internal.reading.NfmToPageContentConverter
import com.norletor.iqplayer.notebook.adapter.internal.toSnapshot

import java.util.UUID

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

internal class NfmLessonInitializer(
    private val localLesson: LocalInteractiveLesson,
    private val nfmReaderProvider: () -> NfmReader,
    private val resourceHelper: ResourceHelper,
    private val documentContext: CoroutineContext,
    private val sourceFilePath: String,
) {
    /**
     * Lazy, so the provider is called at most once, on the first read, and that read happens
     * inside documentContext.
     */
    private val nfmReader: NfmReader by lazy { nfmReaderProvider() }
    private val lesson: InteractiveLesson = localLesson.unsourced()

    suspend fun initializeLesson() {
        // Pages are transferred one at a time, in the map's iteration order, with each transfer
        // finishing before the next begins.
        for ((pageId, pageLocation) in transferDocumentStructure()) {
            transferPageContent(pageId, pageLocation)
        }
    }

    private suspend fun transferDocumentStructure(): Map<UUID, NfmPageLocation> {
        val conversionResult = withContext(documentContext) {
            NfmToDocumentStructureConverter().convert(nfmReader.readManifest(), sourceFilePath)
        }

        // With no pages, the lesson gets a CorruptDocumentException instead of a structure. The
        // empty map is still returned, so initializeLesson transfers nothing.
        if (conversionResult.pageLocationByPageId.isEmpty()) {
            lesson.setError(CorruptDocumentException())
        } else {
            lesson.setDocumentStructure(conversionResult.snapshot)
        }

        return conversionResult.pageLocationByPageId
    }

    private suspend fun transferPageContent(pageId: UUID, pageLocation: NfmPageLocation) {
        val conversionResult = withContext(documentContext) {
            val converter = NfmToPageContentConverter()
            val nfmPage = nfmReader.readPage(pageLocation.groupIndex, pageLocation.pageIndex)
            converter.convert(nfmReader, nfmPage)
        }
        // Content is offered as one snapshot event, built once when this object is created.
        val pageContentSource = object : PageContentSource {
            override val pageContentEvents: Flow<PageContentEvent> =
                flowOf(PageContentEvent.getPageSnapshotEvent(conversionResult.pageContentData.toSnapshot()!!))

            override suspend fun openResource(resourceId: UUID): LessonResource {
                // getValue throws NoSuchElementException for an id the page conversion did not map
                // to a path.
                val path = conversionResult.resourcePathById.getValue(resourceId)
                return resourceHelper.resolveFileResource(path)!!
            }

            override val preferOpenResourceForwarding: Boolean
                get() = true
        }
        lesson.getInteractivePage(pageId).editPageContent(pageContentSource)

        // Each key is a (type, version) pair. It is recorded on localLesson itself, not on the
        // unsourced lesson view.
        for ((typeAndVersion, sourcePath) in conversionResult.cdcSourcePaths) {
            val (cdcType, cdcVersion) = typeAndVersion
            localLesson.setCdcSourcePath(cdcType, cdcVersion, sourcePath)
        }
    }
}
