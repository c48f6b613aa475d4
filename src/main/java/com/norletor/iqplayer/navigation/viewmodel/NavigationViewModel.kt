/*
 * Exposes lesson navigation state to the UI and passes user navigation actions to the lesson
 * navigator. Page numbers and the sorted sorter list are derived from the navigator's flows, while
 * page-opening commands are launched as coroutines in the given scope. Popup visibility lives in
 * the shared visibility view model, whose flags drive the page sorter and its menu.
 */
package com.norletor.iqplayer.navigation.viewmodel

import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.commonplayer.util.kotlin.toggle
import com.norletor.iqplayer.lesson.domain.DocumentStructurePage
import com.norletor.iqplayer.lesson.domain.DocumentStructurePageGroup
import com.norletor.iqplayer.lesson.domain.LessonNavigator
import com.norletor.iqplayer.preview.domain.PreviewCache
import com.norletor.iqplayer.util.math.SimplePoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.util.UUID

open class NavigationViewModel(
    private val scope: CoroutineScope,
    private val navigator: LessonNavigator,
    private val visibilityViewModel: NavigationVisibilityViewModel,
    private val previewCache: PreviewCache,
    private val previewSize: SimplePoint,
    private val isCsLessonNetworkDisconnected: Flow<Boolean>
) {
    /**
     * Turns zero-based open page indexes into one-based display text, so index 0 becomes "1".
     */
    val openPageNumbers: Flow<String>
        get() = navigator.openPageIndexes.map { (it + 1).toString() }

    val isPageSorterSelected: Flow<Boolean> = visibilityViewModel.isPageSorterVisible

    /**
     * The getter builds a new mapped flow, and so new item view models, on every access.
     */
    val sortedGroupsAndPages: Flow<List<NavigationPageSorterItemViewModel>>
        get() = navigator.sortedGroupsAndPages.map { groupsPages ->
            // Page indexes count pages only, groups are skipped
            var pageIndex = 0
            groupsPages.map { groupPage ->
                when {
                    // A list ordered group, page, group, page gives the two pages indexes 0 and 1.
                    groupPage.pageGroup != null ->
                        createGroupItemViewModel(groupPage.pageGroup)
                    else ->
                        createPageItemViewModel(groupPage.page, pageIndex++)
                }
            }
        }

    internal fun createGroupItemViewModel(pageGroup: DocumentStructurePageGroup) =
        NavigationPageSorterGroupViewModel(pageGroup)

    internal fun createPageItemViewModel(page: DocumentStructurePage?, pageIndex: Int) =
        NavigationPageSorterPageViewModel(scope, page, pageIndex, navigator, previewCache, previewSize, isCsLessonNetworkDisconnected)

    /**
     * Returns at once, while the navigation itself runs as a coroutine in the shared scope via
     * launchAndLogError.
     */
    fun openPreviousPage() {
        scope.launchAndLogError {
            navigator.openPreviousPage()
        }
    }

    fun openNextPage() {
        scope.launchAndLogError {
            navigator.openNextPage()
        }
    }

    fun openPage(pageId: UUID) {
        scope.launchAndLogError {
            navigator.openPage(pageId = pageId)
        }
    }

    fun togglePageSorterPopup() {
        visibilityViewModel.isPageSorterVisible.toggle()
    }

    /**
     * Assigning false hides the sorter whatever its current state, unlike toggling.
     */
    fun hidePageSorterPopup() {
        visibilityViewModel.isPageSorterVisible.value = false
    }

    fun togglePageSorterPopupMenu() {
        visibilityViewModel.isPageMenuVisible.toggle()
    }

    fun hidePageSorterPagePopupMenu() {
        visibilityViewModel.isPageMenuVisible.value = false
    }
}
