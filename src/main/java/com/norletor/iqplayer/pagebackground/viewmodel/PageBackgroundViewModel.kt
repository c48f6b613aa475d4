/*
 * Maps background choices to analytics types and holds the state of the page sorter and new-page
 * background popups for the open lesson page. Popup visibility merges local flags with network
 * disconnection, cwb page loading and other panels. The init block reacts to each opened page: it
 * restores that page's selection, shows the new-page popup when a newly created page opens blank,
 * and hides popups when pages change or annotations arrive. Choosing a background writes a style
 * event to the page and records the choice per page. It also stores one pending analytics record,
 * which is sent on the next page open or when the scope's job completes.
 */
package com.norletor.iqplayer.pagebackground.viewmodel

import com.norletor.iqplayer.analytics.domain.PageBackgroundType
import com.norletor.bindings.cwbdocument.PageStyleRecordHandle
import com.norletor.bindings.cwbdocument.RecordVersion
import com.norletor.bindings.cwbdocument.SolidBrush
import com.norletor.bindings.cwbdocument.backgroundImageId
import com.norletor.bindings.cwbdocument.createPageStyleRecordHandle
import com.norletor.commonplayer.util.kotlin.distinct
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.analytics.domain.Analytics
import com.norletor.iqplayer.analytics.domain.PageBackgroundSource
import com.norletor.iqplayer.lesson.domain.InteractiveLesson
import com.norletor.iqplayer.lesson.domain.InteractivePage
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.lesson.domain.LessonResource
import com.norletor.iqplayer.lesson.domain.PageContentEvent
import com.norletor.iqplayer.lesson.domain.PageContentEventType
import com.norletor.iqplayer.lesson.domain.PageContentSource
import com.norletor.iqplayer.lesson.domain.PageStyle
import com.norletor.iqplayer.lesson.domain.SimplePageContentSource
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.util.previewcache.isBlankPage
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take

/**
 * One case per analytics type, and COLOR keeps its custom color. Only NONE reaches else.
 */
fun toAnalyticType(pageBackground: PageBackground): PageBackgroundType {
    val background = when (pageBackground) {
        is PageBackground.BLANK -> PageBackgroundType.BLANK
        is PageBackground.GRAPH -> PageBackgroundType.GRAPH
        is PageBackground.LINE -> PageBackgroundType.LINE
        is PageBackground.DOTS -> PageBackgroundType.DOTS
        is PageBackground.GRAY -> PageBackgroundType.GRAY
        is PageBackground.COLOR -> PageBackgroundType.COLOR(pageBackground.customColor)
        is PageBackground.RICE_PAPER -> PageBackgroundType.RICE_PAPER
        is PageBackground.MANUSCRIPT_RULE -> PageBackgroundType.MANUSCRIPT_RULE
        is PageBackground.DIAMOND -> PageBackgroundType.DIAMOND
        is PageBackground.TRIANGLE -> PageBackgroundType.TRIANGLE
        is PageBackground.LEGAL_PAPER -> PageBackgroundType.LEGAL_PAPER
        is PageBackground.BRICK_WALL -> PageBackgroundType.BRICK_WALL
        else -> {
            // For example, passing NONE throws here, so NONE must never reach
            // choosePageBackground.
            throw IllegalArgumentException("$pageBackground background type cannot be tracked with analytics")
        }
    }
    return background
}

class PageBackgroundViewModel(
    private val scope: CoroutineScope,
    private val lesson: InteractiveLesson,
    lessonNavigator: LessonNavigator,
    private val previewCache: PreviewCache,
    newPageBackgroundPopupInitialVisibility: Boolean,
    isCsLessonNetworkDisconnecteds: Flow<Boolean>,
    isOpenCwbPageLoading: Flow<Boolean>,
    private val analytics: Analytics,
    private val pageBackgroundVisibilityControl: PageBackgroundVisibilityControl
) {

    /**
     * Replaced on every open page. It is assigned before pageId, so a non-null pageId implies this
     * is initialized.
     */
    private lateinit var interactivePage: InteractivePage
    /**
     * Each later choice overwrites this, so only the last choice made before a flush is tracked.
     */
    private var lastBackgroundTrackingRecord: BackgroundTrackingRecord? = null

    var pageId: UUID? = null

    val openPageIds: Flow<UUID> = lesson.openPageIds.filterNotNull().distinctUntilChanged()
    private val newPageIds: Flow<UUID?> = lessonNavigator.newPageId
    /**
     * flatMapLatest drops the previous page's event stream when another page opens.
     */
    private val pageContentChanges: Flow<PageContentEvent> = openPageIds.flatMapLatest {
        lesson.getInteractivePage(it).pageContentEvents
    }

    private val _selectedBackgrounds = MutableStateFlow<PageBackground?>(null)
    val selectedBackgrounds: Flow<PageBackground?> = _selectedBackgrounds

    private val _newPageUIVisibles = MutableStateFlow(newPageBackgroundPopupInitialVisibility)
    /**
     * Example: local true while disconnected gives false, and it turns true again when the
     * connection returns.
     */
    val pageSorterUIVisibles: Flow<Boolean> = pageBackgroundVisibilityControl.pageSorterUIVisibility
        .combine(isCsLessonNetworkDisconnecteds) { localVisible, isDisconnected ->
            // Hold page sorter over ui if disconnected.
            localVisible && !isDisconnected
        }.distinctUntilChanged()

    /**
     * True when any of the five panels is open.
     */
    private val isPanelVisible: Flow<Boolean> = combine(
        pageBackgroundVisibilityControl.templatesPanelVisibility,
        pageBackgroundVisibilityControl.labViewModelVisibility,
        pageBackgroundVisibilityControl.webSearchPanelVisibility,
        pageBackgroundVisibilityControl.cdcPanelVisibility,
        pageBackgroundVisibilityControl.pageSorterPanelVisibility
    ) { states -> states.any { it } }
    /**
     * Example: local true, connected, not loading and no panel open gives true, while opening any
     * panel gives false. combine emits nothing until all four inputs have emitted.
     */
    val newPageUIVisibles: Flow<Boolean> = combine(
        _newPageUIVisibles,
        isCsLessonNetworkDisconnecteds,
        // Hold New page flow UI if opening cwb page in progress.
        isOpenCwbPageLoading.map { !it },
        isPanelVisible
    ) { localVisible, isDisconnected, isF2FOFIPageLoaded, isPanelVisible ->
           localVisible && !isDisconnected && isF2FOFIPageLoaded && !isPanelVisible
    }

    /**
     * True while either popup is visible.
     */
    val isEnableds: Flow<Boolean> = pageSorterUIVisibles.combine(
        newPageUIVisibles
    ) { isPageSorterVisible, isNewPageVisible ->
        isPageSorterVisible || isNewPageVisible
    }

    /**
     * Held only in memory. Pages with no choice fall back to NONE when opened.
     */
    private val selectedBackgroundPerPage = mutableMapOf<UUID, PageBackground>()

    init {
        openPageIds.onEach { pageId ->
            interactivePage = lesson.getInteractivePage(pageId)
            this@PageBackgroundViewModel.pageId = pageId
            val selectedBackground = selectedBackgroundPerPage[pageId] ?: PageBackground.NONE
            _selectedBackgrounds.value = selectedBackground
            // Sends the pending record from the previous page's choice, if any.
            trackBackgroundAnalytics()
        }.launchWithStackIn(scope)

        // Shows the new-page popup only when the navigator's new page is the one open and the
        // first content summary of that page is blank.
        openPageIds.combine(newPageIds) { id1: UUID, id2: UUID? -> id1 to id2 }
            .distinct()
            .filter { (currentPageId, newPageId) -> newPageId == currentPageId }
            .flatMapMerge { (openPageId, _) ->
                previewCache.getContentSummaries(openPageId).take(1)
            }
            .filter { it.isBlankPage() }
            .onEach { showNewPageBackgroundPopup() }
            .launchWithStackIn(scope)

        // Not deduplicated, so every combined emission with differing ids hides the new-page popup
        // again, including when the new page id is null.
        openPageIds.combine(newPageIds) { id1: UUID, id2: UUID? -> id1 to id2 }
            .filter { it.first != it.second }
            .onEach { hideNewPageBackgroundPopup() }
            .launchWithStackIn(scope)

        // Any annotation on the open page closes both popups.
        pageContentChanges.filter { it.type == PageContentEventType.ANNOTATION }
            .onEach {
                hidePageSorterPageBackgroundPopup()
                hideNewPageBackgroundPopup()
            }.launchWithStackIn(scope)
        // Flushes the last choice when the scope finishes. A scope without a Job never flushes
        // here.
        scope.coroutineContext[Job]?.invokeOnCompletion { trackBackgroundAnalytics() }
    }

    fun isPageSorterUIVisible(): Boolean {
        return pageBackgroundVisibilityControl.pageSorterUIVisibility.value
    }

    /**
     * Showing the sorter popup turns the new-page flag off, so the two are not shown together by
     * this call.
     */
    fun showPageSorterPageBackgroundPopup() {
        _newPageUIVisibles.value = false
        pageBackgroundVisibilityControl.pageSorterUIVisibility.value = true
    }

    fun hidePageSorterPageBackgroundPopup() {
        pageBackgroundVisibilityControl.pageSorterUIVisibility.value = false
    }

    /**
     * Turns the new-page flag off only when the sorter popup is about to open.
     */
    fun togglePageSorterPageBackgroundPopup() {
        val isPageSorterUIVisible = pageBackgroundVisibilityControl.pageSorterUIVisibility.value
        if (!isPageSorterUIVisible) {
            // Hide new UI.
            _newPageUIVisibles.value = false
        }
        pageBackgroundVisibilityControl.pageSorterUIVisibility.value = !isPageSorterUIVisible
    }

    private fun showNewPageBackgroundPopup() {
        pageBackgroundVisibilityControl.pageSorterUIVisibility.value = false
        // Shows BLANK as selected without storing it in selectedBackgroundPerPage.
        _selectedBackgrounds.value = PageBackground.BLANK
        _newPageUIVisibles.value = true
    }

    fun hideNewPageBackgroundPopup() {
        _newPageUIVisibles.value = false
    }

    /**
     * Clears the record after sending, so each choice is reported once.
     */
    private fun trackBackgroundAnalytics() {
        lastBackgroundTrackingRecord?.let {
            analytics.trackPageBackgroundChanged(
                it.pageBackgroundSource,
                it.pageBackgroundType
            )
            lastBackgroundTrackingRecord = null
        }
    }

    fun chooseImageBackground(
        pageBackground: PageBackground,
        styleRecord: PageStyleRecordHandle,
        resource: LessonResource
    ) {
        val content = listOf(
            PageContentEvent.getStyleEvent(PageStyle(styleRecord, emptyList())),
        )
        val resourceMap = mapOf(
            styleRecord.backgroundImageId!! to resource,
        )
        choosePageBackground(
            SimplePageContentSource(
                events = content,
                resources = resourceMap
            ),
            pageBackground
        )
    }

    fun chooseColorBackground(pageBackground: PageBackground, styleRecord: PageStyleRecordHandle) {
        choosePageBackground(
            SimplePageContentSource(
                PageContentEvent.getStyleEvent(PageStyle(styleRecord, emptyList())),
            ),
            pageBackground
        )
    }

    /**
     * Builds a fresh V2 style record with a random id and a solid brush of the chosen color.
     */
    fun chooseColor(selectedColor: Int, pageBackground: PageBackground) {
        val colorBrush = SolidBrush(color = selectedColor)
        val pageStyleRecord = createPageStyleRecordHandle(RecordVersion.V2)
        pageStyleRecord.id = UUID.randomUUID()
        pageStyleRecord.background = colorBrush

        chooseColorBackground(pageBackground, pageStyleRecord)
    }

    private fun choosePageBackground(
        content: PageContentSource,
        pageBackground: PageBackground,
    ) {
        // Does nothing until the first page has opened.
        val id = pageId ?: return
        // The source comes from which popup is visible at the moment of choice.
        updateBackgroundAnalytic(
            pageBackground,
            checkNotNull(pageBackgroundVisibilityControl.pageSorterUIVisibility.value),
            checkNotNull(_newPageUIVisibles.value)
        )
        // The edit runs in a coroutine on scope, so the selection below updates without waiting
        // for it to finish.
        scope.launchAndLogError {
            interactivePage.editPageContent(content)
        }
        selectedBackgroundPerPage[id] = pageBackground
        _selectedBackgrounds.value = pageBackground
    }

    private fun updateBackgroundAnalytic(
        pageBackground: PageBackground,
        isPageSorterUIVisible: Boolean,
        isNewPageUIVisible: Boolean
    ) {
        // NEW_PAGE is also reported when neither popup is visible.
        val pageBackgroundSource = when {
            isPageSorterUIVisible -> PageBackgroundSource.PAGE_SORTER
            else -> PageBackgroundSource.NEW_PAGE
        }
        lastBackgroundTrackingRecord =
            BackgroundTrackingRecord(pageBackgroundSource, toAnalyticType(pageBackground))
    }
}
