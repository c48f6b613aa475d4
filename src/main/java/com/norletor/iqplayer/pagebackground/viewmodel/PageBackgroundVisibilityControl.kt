/*
 * Bundles boolean visibility streams for several panels; only the page sorter UI flag is a
 * MutableStateFlow that holders can set directly.
 */
package com.norletor.iqplayer.pagebackground.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Being a data class, equality compares the flow objects themselves, not their emitted values.
 */
data class PageBackgroundVisibilityControl(
    val templatesPanelVisibility: Flow<Boolean>,
    val labViewModelVisibility: Flow<Boolean>,
    val webSearchPanelVisibility: Flow<Boolean>,
    val pageSorterUIVisibility: MutableStateFlow<Boolean>,
    val cdcPanelVisibility: Flow<Boolean>,
    val pageSorterPanelVisibility: Flow<Boolean>,
)
