/*
 * Keeps a flat, ordered list of a lesson's page groups and pages in step with the lesson's
 * structure snapshots, tracks which page is open, and handles moving between, inserting and
 * deleting pages. The init block rebuilds the list from each snapshot in processEvent. It also
 * copies each open page id reported by the lesson into _openPageId and collects that page's widget
 * events. Navigation goes through setOpenPageId, which ignores ids not in the list, then openPage
 * closes non-lab widgets and video and asks the lesson to open the page. _openPageId changes only
 * when the lesson reports the new id back. Inserting pages computes placeholder indices after the
 * open page, submits a snapshot with new page indices, adds each page with its content filled in
 * the background, and waits for a page to appear in the list before opening it.
 */
package com.norletor.iqplayer.lesson.domain

import com.evvotro.cirkle.circular
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.collectAndLogError
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.launchLatestAndLogErrorIn
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import com.norletor.commonplayer.util.kotlin.await
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.LabContentSource
import com.norletor.iqplayer.analytics.domain.LabContentType
import com.norletor.iqplayer.preview.domain.PreparedPageContentProvider
import com.norletor.iqplayer.youtube.domain.VideoPlayback
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import timber.log.Timber

/**
 * A gap between indices to set on an item
 */
private const val INDEX_GAP = 1.0

/**
 * rawLesson is used only to clear the open lab lesson id; every other lesson call goes through its
 * unsourced form.
 */
class LessonNavigator(
    private val scope: CoroutineScope,
    private val rawLesson: SourceMarkedInteractiveLesson,
    private val preparedPageContentProvider: PreparedPageContentProvider,
    private val analytics: Analytics,
    private val videoPlayback: VideoPlayback
) {
    private val lesson = rawLesson.unsourced()
    /**
     * Cleared and refilled from each snapshot's groups, so it holds only the groups of the latest
     * snapshot.
     */
    private val pageGroupsById: MutableMap<UUID, DocumentStructurePageGroup> = mutableMapOf()
    /**
     * Control ids of widgets open on the current page, cleared whenever a new open page id arrives
     * in init; closeWidgetsOrVideo iterates a copy so the set can change while widgets close.
     */
    internal val openWidgetControlIds = mutableSetOf<String>()
    /**
     * Each group's item is followed by items for its pages; every lookup by page id in this class
     * reads its current value.
     */
    private val _sortedGroupsAndPages = MutableStateFlow<List<DocumentStructureItem>>(emptyList()) //sorted pages and groups
    /**
     * Null until the lesson reports a first open page, and written only by the collector in init.
     * Methods that use _openPageId.value!! throw if called before any page is open.
     */
    private val _openPageId = MutableStateFlow<UUID?>(null)
    private val _newPageId = mutablePublishFlow<UUID>()

    val sortedGroupsAndPages: Flow<List<DocumentStructureItem>>
        get() = _sortedGroupsAndPages

    /**
     * Subscribers see nothing until the first page is open.
     */
    val openPageId: Flow<UUID>
        get() = _openPageId.filterNotNull()

    val openPageIdValue: UUID?
        get() = _openPageId.value

    val newPageId: Flow<UUID>
        get() = _newPageId

    /**
     * Passing false keeps lab widgets and the open lab lesson id, while other widgets still close;
     * video is stopped in both cases.
     */
    fun closeWidgetsOrVideo(closeLabWidgets: Boolean = true) {
        if (closeLabWidgets) {
            rawLesson.setOpenLabLessonId(null)
        }
        openWidgetControlIds.toList().forEach {
            // The !! runs only when at least one widget id is recorded, so an empty set needs no
            // open page.
            val currentWidget = lesson.getInteractivePage(_openPageId.value!!)
                .getInteractiveWidget(it, WidgetType.UNKNOWN)
            // This closes a widget unless it is a lab widget and closeLabWidgets is false.
            if ((currentWidget.type() == WidgetType.LAB && closeLabWidgets) || currentWidget.type() != WidgetType.LAB) {
                currentWidget.close()
            }
        }
        videoPlayback.stopVideo()
    }

    /**
     * Position of the lesson's open page among pages only, skipping group items, recomputed when
     * either flow emits. Example: with [G1, P1, P2, G2, P3] and P3 open the pages are [P1, P2,
     * P3], giving 2. A missing page gives -1, which is filtered out.
     */
    val openPageIndexes: Flow<Int>
        get() {
            return lesson.openPageIds.combine(sortedGroupsAndPages) { openPageId, sortedGroupsAndPages ->
                sortedGroupsAndPages.mapNotNull {
                    it.page
                }.indexOfFirst {
                    it.pageId == openPageId
                }
            }.filter { it >= 0 }
        }

    /**
     * Suspends until the list is non-empty. If that first non-empty list holds only groups, the
     * inner first() throws.
     */
    suspend fun openFirstPage() {
        setOpenPageId(sortedGroupsAndPages.filter {
            it.isNotEmpty()
        }.first().mapNotNull {
            it.page
        }.first().pageId)
    }

    /**
     * Opens pageId if the first non-empty list contains it, else that list's first page. A null
     * pageId matches a group item, whose page is null, so the elvis still falls back to the first
     * page. firstNotNullOf throws if the list has no page.
     */
    suspend fun openPageOrFirst(pageId: UUID?) {
        setOpenPageId(
            sortedGroupsAndPages.filter {
                it.isNotEmpty()
            }.mapNotNull { pages ->
                pages.firstOrNull { page ->
                    page.page?.pageId == pageId
                }?.page?.pageId ?: pages.firstNotNullOf { it.page }.pageId
            }.take(1).first()
        )
    }

    fun openPreviousPage() {
        openPageWithIndexOffset(-1)
    }

    fun openNextPage() {
        openPageWithIndexOffset(1)
    }

    /**
     * Does not check that the page exists; callers that need the check use setOpenPageId.
     */
    fun openPage(pageId: UUID) {
        closeWidgetsOrVideo(false)
        lesson.setOpenPageId(pageId)
    }

    /**
     * Inserts one page right after the open page in its group and opens it. If the open page is
     * not in the list, no placeholder is made and the [0] lookup throws.
     */
    suspend fun addTemplateToNewPage(
        templatePath: String,
        templateTitle: String = ""
    ): DocumentStructurePage {
        // Placeholder indices come from the open page's index before the re-indexed snapshot is
        // submitted on the next line. That snapshot is given the number of pages being inserted.
        val placeholderPages = createPlaceholderPages(1, templateTitle)
        updatePageIndicesAfterOpenPage(_openPageId.value!!, pagesInsertedCount = 1.0)
        val placeHolderPagesWithData =
            placeholderPages.map { page ->
                addTemplatePage(page, templatePath, templateTitle)
                Timber.d("Inserting pageId=\"${page.pageId}\" at index: ${page.index}")
                openAddedPage(page)
                analytics.trackPageAdded(page.pageId)
                trackTemplateInserted(templatePath, page.pageId)
                page
            }
        return placeHolderPagesWithData[0]
    }

    suspend fun addExternalFileAsNewNotebookPages(externalLesson: InteractiveLesson, pages: List<DocumentStructurePage>) {
        // One placeholder per external page. The loop index 0..n-1 picks which page of
        // externalLesson fills each placeholder.
        val placeholderPages = createPlaceholderPages(pages.indices.count())
        updatePageIndicesAfterOpenPage(_openPageId.value!!, pagesInsertedCount = pages.size.toDouble())
        placeholderPages.forEachIndexed { index, page ->
            addNotebookPage(page, externalLesson, index)
            Timber.d("Inserting pageId=\"${page.pageId}\" at index: ${page.index}")
            // Only the last inserted page is opened, after openAddedPage has waited for it to
            // reach the list.
            if (index == pages.size - 1) openAddedPage(page)
        }
    }

    suspend fun deletePage(blankNotebookTemplatePath: String) {
        deletePageAndAdvanceToPreviousPageOrNewPage(blankNotebookTemplatePath, _openPageId.value!!)
    }

    suspend fun addTemplateToOpenPage(templatePath: String, templateTitle: String = "") {
        addTemplateToOpenPage(
            templatePath,
            templateTitle,
            preparedPageContentProvider::createTemplatePage
        )?.let {
            trackTemplateInserted(templatePath, it)
        }
    }

    /**
     * Shout-it-out paths are tracked as lab content, paths containing "blank" are not tracked, and
     * the rest report a derived name. Example: "templates/quiz_basic_v2.json" becomes
     * "quiz_basic_v2.json", then "quiz_basic_v2", then "quiz_basic". A name with no underscore is
     * kept whole.
     */
    private fun trackTemplateInserted(templatePath: String, pageId: UUID) {
        if (templatePath.contains("shout_it_out")) {
            analytics.trackLabContentAdded(
                LabContentSource.ADD_PAGE_COMMAND_BAR,
                LabContentType.SHOUT_IT_OUT,
                pageId
            )
        } else if (!templatePath.contains("blank")) {
            val templateName =
                templatePath.substringAfterLast("/").substringBeforeLast(".")
                    .substringBeforeLast("_")
            analytics.trackTemplateInserted(templateName)
        }
    }

    /**
     * New pages get random ids and the open page's group, with indices stepping by INDEX_GAP's
     * value of 1.0. Example: open index 3.0 and count 2 give 4.0 and 5.0. The result is empty when
     * the open page is not in the list.
     */
    private fun createPlaceholderPages(
        pageCount: Int,
        title: String = ""
    ): List<DocumentStructurePage> {
        val allItems = _sortedGroupsAndPages.value
        val itemIndex =
            allItems.indexOfFirst { it.page?.pageId == _openPageId.value }
        val item = allItems.getOrNull(itemIndex)
        val pageData = item?.page
        return if (pageData != null) {
            var newPageIndex = pageData.index
            List(pageCount) {
                newPageIndex += 1.0
                DocumentStructurePage(UUID.randomUUID(), title, newPageIndex, pageData.groupId)
            }.toList()
        } else {
            emptyList()
        }
    }

    /**
     * Re-indexes through a whole-snapshot event built from the lesson's current snapshot, before
     * the new pages are added.
     */
    private suspend fun updatePageIndicesAfterOpenPage(
        openPageId: UUID,
        pagesInsertedCount: Double
    ) {
        val oldSnapshot = lesson.fetchSnapshot()
        val newSnapshot =
            oldSnapshot.cloneWithNewPageIndices(openPageId, pagesInsertedCount)
        lesson.editDocumentStructure(flowOf(DocumentStructureEvent.getSnapshotEvent(newSnapshot)))
    }

    private suspend fun addTemplatePage(newPage: DocumentStructurePage, notebookFilePath: String, templateTitle: String) {
        addPage(newPage, preparedPageContentProvider.createTemplatePage(notebookFilePath, templateTitle))
    }

    private suspend fun addNotebookPage(newPage: DocumentStructurePage, otherLesson: InteractiveLesson, pageIndex: Int) {
        addPage(newPage, preparedPageContentProvider.createNotebookPage(otherLesson, pageIndex))
    }

    private suspend fun addPage(newPage: DocumentStructurePage, pageContent: PageContentSource) {
        _newPageId.tryEmit(newPage.pageId)
        lesson.addPage(newPage)
        val interactivePage = lesson.getInteractivePage(newPage.pageId)
        // Page content is filled in the background so adding the next page doesn't wait on it.
        scope.launchAndLogError(Dispatchers.Default) {
            LessonNavigatorAddPage(interactivePage, pageContent)()
        }
    }

    /**
     * Waits for a list entry whose id, index and group all match. Without the wait, setOpenPageId
     * could find the id missing before processEvent runs and silently ignore it.
     */
    private suspend fun openAddedPage(newPage: DocumentStructurePage) {
        _sortedGroupsAndPages.await {
            it.mapNotNull {
                it.page
            }.any { page ->
                page.pageId == newPage.pageId && page.index == newPage.index && page.groupId == newPage.groupId
            }
        }
        setOpenPageId(newPage.pageId)
    }

    /**
     * Only submits the delete event; the open page is not changed here.
     */
    suspend fun deletePage(page: DocumentStructurePage) {
        lesson.editDocumentStructure(flowOf(DocumentStructureEvent.getPageDeleteEvent(page)))
    }

    /**
     * Picks the new open page before deleting. Example: with pages [P1, P2, P3], deleting P1 gives
     * itemIndex 0, getOrNull(-1) is null, so P2 opens; deleting P3 opens P2. If the page is the
     * only one, a blank template page is added and opened first. An id not in the list also falls
     * to allPages[1], and nothing is deleted.
     */
    private suspend fun deletePageAndAdvanceToPreviousPageOrNewPage(
        blankNotebookTemplatePath: String,
        deletedPageId: UUID
    ) {
        val allItems = _sortedGroupsAndPages.value
        val allPages = allItems.filter { it.page != null }
        val itemIndex = allPages.indexOfFirst { it.page?.pageId == deletedPageId }
        val page = allPages.getOrNull(itemIndex)?.page
        if (allPages.size == 1) {
            addTemplateToNewPage(blankNotebookTemplatePath)
        } else {
            val newOpenPage =
                (allPages.getOrNull(itemIndex - 1) ?: allPages[1]).page!!
            setOpenPageId(newOpenPage.pageId)
        }
        if (page != null) {
            deletePage(page)
        }
    }

    /**
     * Returns null and does nothing when no page is open. Otherwise it returns the id at once,
     * while the content edit runs in the background.
     */
    private suspend fun addTemplateToOpenPage(
        templatePath: String,
        templateTitle: String = "",
        createPageContentSource: (templatePath: String, templateTitle: String) -> PageContentSource
    ) : UUID? {
        val openPageId : UUID = _openPageId.value ?: return null
        val source = createPageContentSource(templatePath, templateTitle)
        scope.launchAndLogError(Dispatchers.Default) {
            lesson.getInteractivePage(openPageId).editPageContent(source)
        }
        return openPageId
    }

    /**
     * Order is the snapshot's group order and each group's page order; nothing is sorted here.
     */
    private fun processEvent(snapshot: DocumentStructureSnapshot) {
        pageGroupsById.clear()
        val groups = snapshot.groups
        groups.forEach {
            pageGroupsById[it.groupId] = it
        }
        val groupItems = snapshot.groups
        val newSortedGroupsAndPages: MutableList<DocumentStructureItem> = mutableListOf()
        groupItems.forEach { groupItem ->
            newSortedGroupsAndPages.addAll(sequence {
                yield(DocumentStructureItem(pageGroup = groupItem))
                groupItem.pages.forEach { yield(DocumentStructureItem(page = it)) }
            }.toList())
        }
        _sortedGroupsAndPages.value = newSortedGroupsAndPages
    }

    /**
     * Example: with three pages, the open one at index 2 and offset 1, index 3 wraps to page 0.
     * Nothing happens if the open page is not in the list.
     */
    private fun openPageWithIndexOffset(offset: Int) {
        val pages = _sortedGroupsAndPages.value.mapNotNull { it.page }
        val openPageIndex = pages.indexOfFirst { it.pageId == _openPageId.value }
        if (openPageIndex < 0) return
        // Circular indexing wraps around at both ends of the page list.
        val newPage = pages.circular()[openPageIndex + offset]
        setOpenPageId(newPage.pageId)
    }

    private fun pageIdExists(groupsAndPages: List<DocumentStructureItem>, pageId: UUID): Boolean {
        return groupsAndPages.any { it.page?.pageId == pageId }
    }

    /**
     * Ids not in the current list are ignored without error.
     */
    fun setOpenPageId(pageId: UUID) {
        if (pageIdExists(_sortedGroupsAndPages.value, pageId)) {
            openPage(pageId)
        }
    }

    /**
     * Placed after all property declarations, which Kotlin initializes in textual order, so the
     * collectors never touch an uninitialized field.
     */
    init {
        lesson.snapshots.launchAndLogErrorIn(scope) {
            processEvent(it)
        }
        // Clearing the widget ids ties them to the new page; a fresh handler is built for each
        // open page's widget events.
        lesson.openPageIds.filterNotNull().launchLatestAndLogErrorIn(scope) {
            _openPageId.value = it
            openWidgetControlIds.clear()
            lesson.getInteractivePage(it).activeWidgetEvents
                .collectAndLogError(LessonNavigatorWidgetEventHandler(this@LessonNavigator)::handle)
        }
    }
}
