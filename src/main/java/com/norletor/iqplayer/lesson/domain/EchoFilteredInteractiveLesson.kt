/*
 * Gives one participant a plain view of a source-marked lesson. Edits, open page ids, viewports
 * and errors that it sends are wrapped in SourceMarked with its source, and the marked flows that
 * it reads go through the echo filter, which also unwraps each value. Its pages get the same
 * source. Widget calls, resources and the open lab lesson id pass through unchanged.
 */
package com.norletor.iqplayer.lesson.domain

import com.norletor.iqplayer.util.math.SimpleRect
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The lesson without source marks: every event reaches the caller, and its own edits carry no
 * source.
 */
fun SourceMarkedInteractiveLesson.unsourced(): InteractiveLesson = echoFiltered(null)

/**
 * The lesson as seen by [source]: its own edits are marked with [source], and events marked with
 * [source] (its own edits coming back) are dropped. A null source drops nothing.
 */
fun SourceMarkedInteractiveLesson.echoFiltered(source: String?): InteractiveLesson =
    EchoFilteredInteractiveLesson(this, source)

/**
 * The returned flow is cold: each of its collectors starts its own collection of the marked flow.
 * That collection runs through EchoFilteredCollector, wrapped around ValueMappedCollector, wrapped
 * around the new flow's collector.
 */
private fun <T> Flow<SourceMarked<T>>.echoFiltered(source: String?): Flow<T> = flow {
    collect(EchoFilteredCollector(ValueMappedCollector(this), source))
}

private class EchoFilteredInteractiveLesson(
    private val lesson: SourceMarkedInteractiveLesson,
    private val source: String?
) : InteractiveLesson {
    override fun getInteractivePage(pageId: UUID): InteractivePage =
        EchoFilteredInteractivePage(lesson.getInteractivePage(pageId), source)

    override suspend fun editDocumentStructure(events: Flow<DocumentStructureEvent>) =
        lesson.editDocumentStructure(EditDocumentStructureFlow(events, source))

    override val documentStructureEvents: Flow<DocumentStructureEvent>
        get() = lesson.documentStructureEvents.echoFiltered(source)

    override val openPageIds: Flow<UUID?>
        get() = lesson.openPageIds.echoFiltered(source)

    override fun setOpenPageId(pageId: UUID?) {
        // A null id is not passed on; any other id is passed on, marked with this view's source.
        pageId?.let { lesson.setOpenPageId(SourceMarked(source, it)) }
    }

    override suspend fun resolveResourceId(resourceId: UUID): LessonResource =
        lesson.resolveResourceId(resourceId)

    /**
     * With source "a", an error marked "a" reads as null and an error marked "b" is returned
     * unwrapped. With a null source, every stored error is returned.
     */
    override suspend fun fetchError(): Throwable? =
        lesson.fetchError()?.takeIf { source == null || it.source != source }?.value

    override fun setError(error: Throwable) = lesson.setError(SourceMarked(source, error))

    override val openLabLessonId: Flow<UUID?>
        get() = lesson.openLabLessonId
}

private class EchoFilteredInteractivePage(
    private val page: SourceMarkedInteractivePage,
    private val source: String?
) : InteractivePage {
    override suspend fun editPageContent(contentSource: PageContentSource) =
        page.editPageContent(EditPageContentSource(contentSource, source))

    override val pageContentEvents: Flow<PageContentEvent>
        get() = page.pageContentEvents.echoFiltered(source)

    /**
     * This flow is not filtered by source, so every widget event reaches this view.
     */
    override val activeWidgetEvents: Flow<InteractiveWidgetEvent>
        get() = page.activeWidgetEvents

    override val viewports: Flow<SimpleRect>
        get() = page.viewports.echoFiltered(source)

    override fun getInteractiveWidget(widgetControlId: String, widgetType: WidgetType) =
        page.getInteractiveWidget(widgetControlId, widgetType)

    override fun openInteractiveWidget(widgetId: UUID, type: WidgetType) =
        page.openInteractiveWidget(widgetId, type)

    override fun setViewport(viewport: SimpleRect) = page.setViewport(SourceMarked(source, viewport))
}
