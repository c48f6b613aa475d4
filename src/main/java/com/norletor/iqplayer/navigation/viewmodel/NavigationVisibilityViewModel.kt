/*
 * Holds navigation popup visibility flags as state flows, all starting hidden, and links them
 * parent to child through setupMenuVisibility in the given scope.
 */
package com.norletor.iqplayer.navigation.viewmodel

import com.norletor.iqplayer.util.ui.setupMenuVisibility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

open class NavigationVisibilityViewModel(scope: CoroutineScope) {
    val isPageSorterVisible = MutableStateFlow(false)

    val isPageMenuVisible = MutableStateFlow(false)

    val isBackgroundMenuVisible = MutableStateFlow(false)

    val isPageSizeMenuVisible = MutableStateFlow(false)

    init {
        scope.setupMenuVisibility {
            // The sorter parents the page menu, which parents both sub-menus.
            isPageSorterVisible.bindToChildren(isPageMenuVisible)
            isPageMenuVisible.bindToChildren(isBackgroundMenuVisible, isPageSizeMenuVisible)
        }
    }
}
