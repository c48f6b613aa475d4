/*
 * Shows and changes the page menu's visibility through flags kept in the shared
 * NavigationVisibilityViewModel, and passes page deletion to the interactor before closing the
 * menu.
 */
package com.norletor.iqplayer.navigation.viewmodel

import com.norletor.commonplayer.util.kotlin.toggle
import com.norletor.iqplayer.navigation.domain.PageSorterPopupMenuInteractor
import kotlinx.coroutines.flow.Flow

class PageSorterPopupMenuViewModel(
    private val pageSorterPopupMenuInteractor: PageSorterPopupMenuInteractor,
    private val visibilityViewModel: NavigationVisibilityViewModel
) {
    val isVisible: Flow<Boolean> = visibilityViewModel.isPageMenuVisible

    fun hide() {
        visibilityViewModel.isPageMenuVisible.value = false
    }

    fun toggle() {
        visibilityViewModel.isPageMenuVisible.toggle()
    }

    fun deletePage(blankNotebookTemplatePath: String) {
        pageSorterPopupMenuInteractor.deletePage(blankNotebookTemplatePath)
        // The menu hides only after the interactor call returns, so if deletePage throws, the menu
        // stays open.
        hide()
    }

    fun togglePageBackgroundPopup() {
        visibilityViewModel.isBackgroundMenuVisible.toggle()
    }

    fun togglePageSizePopup() {
        visibilityViewModel.isPageSizeMenuVisible.toggle()
    }
}
