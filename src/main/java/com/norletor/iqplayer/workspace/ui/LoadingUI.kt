/*
 * Mirrors the view model's toast flag onto the loading toast view through toVisibleOrGone. The
 * subscription is made in the constructor, so updates begin as soon as the object is built.
 */
package com.norletor.iqplayer.workspace.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.ScopedVisibilityUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.databinding.WorkspaceLoadingViewBinding
import com.norletor.iqplayer.workspace.viewmodel.LoadingViewModel
import kotlinx.coroutines.CoroutineScope

class LoadingUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: WorkspaceLoadingViewBinding,
    viewModel: LoadingViewModel
) : ScopedVisibilityUI<LoadingViewModel>(
    scope,
    lifecycleOwner,
    binding.root,
    viewModel
) {

    init {
        bind(viewModel.isToastVisible) {
            binding.loadingToast.visibility = it.toVisibleOrGone()
        }
    }
}
