package com.norletor.iqplayer.labconversion.adapter

import com.norletor.iqplayer.cwb.sharedadapter.RecordConverter
import com.norletor.iqplayer.labconversion.domain.LabPageContent
import com.norletor.iqplayer.lesson.domain.CsIdLessonResource
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePageContentSource
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageCanvas
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.PageSnapshot
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.SimpleCoroutinePageContentSource
import com.norletor.iqplayer.lesson.domain.fetchSnapshot

import java.util.UUID

import kotlinx.coroutines.flow.flow

/**
 * Converts [LabPageContent] to a simple [PageContentSource] for the given [pageId] and [lesson].
 *
 * @param lesson The lesson this page is part of.
 * @param recordConverter A converter that transforms our Json into records of the types we desire.
 */
class LabPageContentToPageContentSourceConverter(
    private val lesson: InteractiveLesson,
    private val recordConverter: RecordConverter
) {

    /**
     * Converts a single [LabPageContent] to a [PageContentSource].
     *
     * @param pageId The ID of the page this content should belong to.
     * @param labPageContent The [LabPageContent] containing the contents of the page.
     */
    fun convert(
        pageId: UUID,
        labPageContent: LabPageContent
    ): PageContentSource {
        // The flow is cold, so each collection fetches a fresh snapshot and emits exactly one
        // snapshot event.
        val eventFlow = flow {
            val pageContentSource = InteractivePageContentSource(lesson, pageId)
            val initialSnapshot = pageContentSource.fetchSnapshot()

            val snapshot = replaceContent(initialSnapshot, labPageContent)
            emit(PageContentEvent.getPageSnapshotEvent(snapshot))
        }

        return object : SimpleCoroutinePageContentSource(eventFlow) {
            override val preferOpenResourceForwarding = true

            override suspend fun openResource(resourceId: UUID): LessonResource {
                // Resources resolve only through resourceMap. A missing ID throws
                // RuntimeException, and a malformed string makes UUID.fromString throw
                // IllegalArgumentException.
                val csIdString = labPageContent.resourceMap[resourceId]
                csIdString ?: throw RuntimeException("resourceMap did not contain $resourceId")
                val csId = UUID.fromString(csIdString)
                return CsIdLessonResource(csId)
            }
        }
    }
    private fun replaceContent(snapshot: PageSnapshot, labPageContent: LabPageContent): PageSnapshot {
        // The page style comes from this fixed JSON, not from the lab content or the fetched
        // snapshot. The second PageStyle argument is always an empty list.
        val pageRecords = recordConverter.convertJsonToPageBackgroundRecordSet("{\"textStyle\":\"\"}")
        val canvasGridSpec = snapshot.canvas.origSize

        // The annotations are replaced by the single lab annotation, dropping any the fetched
        // snapshot had. The canvas reuses its gridSpec in the first and third positions and keeps
        // origSize in the second.
        return snapshot.copy(
            style = PageStyle(pageRecords.pageStyle, emptyList()),
            canvas = PageCanvas(snapshot.canvas.gridSpec, canvasGridSpec, snapshot.canvas.gridSpec),
            foreground = listOf(labPageContent.annotation)
        )
    }
}
