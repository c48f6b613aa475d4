/*
 * Builds page content sources for preview. A template page comes from the lesson that the injected
 * provider returns for a path and always shows that lesson's first page, while a notebook page
 * wraps a given lesson and page index. Each source reads the lesson snapshot, picks the page id at
 * its index, and streams that page's content events with their titles rewritten. Resource lookups
 * go straight to the lesson.
 */
package com.norletor.iqplayer.preview.domain

import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.fetchSnapshot
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.map

/**
 * Builds instances of [PageContentSource] to be used in the preview
 * context, either from a template lesson or from a page of a notebook lesson.
 */
class PreparedPageContentProvider(
    private val templateLessonProvider: (String) -> InteractiveLesson,
) {
    /**
     * The provider is called again on every call, with no caching, and the template's page index
     * is fixed at 0.
     */
    fun createTemplatePage(
        templatePath: String,
        templateTitle: String = "",
    ): PageContentSource =
        PreparedPageContentSource(templateLessonProvider(templatePath), 0, templateTitle)

    fun createNotebookPage(
        lesson: InteractiveLesson,
        pageIndex: Int,
    ): PageContentSource = PreparedPageContentSource(lesson, pageIndex)

    private class PreparedPageContentSource(
        val lesson: InteractiveLesson,
        pageIndex: Int = 0,
        val templateTitle: String = "",
    ) : PageContentSource {
        // The flow is cold, so each collector fetches a fresh snapshot. An index beyond the
        // snapshot's pages throws only when the flow is collected, not when the source is built.
        override val pageContentEvents: Flow<PageContentEvent> =
            lesson::fetchSnapshot
                .asFlow()
                .map { snapshot -> snapshot.pages[pageIndex].pageId }
                .flatMapConcat { pageId ->
                    lesson.getInteractivePage(pageId).pageContentEvents.updateTitle()
                }

        override suspend fun openResource(resourceId: UUID): LessonResource {
            return lesson.resolveResourceId(resourceId)
        }

        /**
         * Clears title events and, when a template title is set, puts it into page snapshots
         */
        fun Flow<PageContentEvent>.updateTitle() =
            map { event ->
                when (event.type) {
                    // Title events are always replaced by an empty title, so the page's own title
                    // never reaches preview.
                    PageContentEventType.TITLE -> PageContentEvent.getTitleEvent("")
                    // If no template title is given, as for notebook pages, the snapshot keeps its
                    // own title.
                    PageContentEventType.SNAPSHOT ->
                        if (templateTitle == "") {
                            event
                        } else {
                            PageContentEvent.getPageSnapshotEvent(
                                event.snapshot.copy(title = templateTitle),
                            )
                        }
                    else -> event
                }
            }
    }
}
