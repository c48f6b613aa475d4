/*
 * Pairs a loading UI with a loading view model in one value.
 */
package com.norletor.iqplayer

import com.norletor.iqplayer.workspace.ui.LoadingUI
import com.norletor.iqplayer.workspace.viewmodel.LoadingViewModel

data class LoadingUIAndViewModel(
    val ui: LoadingUI,
    val viewModel: LoadingViewModel,
)
