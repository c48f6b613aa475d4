/*
 * Turns the shared warning-notification layout into a not-enough-disk-space message. Its single OK
 * button calls hide on the generic visibility view model.
 */
package com.norletor.iqplayer.workspace.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.ScopedVisibilityUI
import com.norletor.commonplayer.viewmodel.VisibilityViewModel
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding
import kotlinx.coroutines.CoroutineScope

class NotEnoughDiskSpaceUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: CommonWarningNotificationBinding,
    viewModel: VisibilityViewModel
) : ScopedVisibilityUI<VisibilityViewModel>(scope, lifecycleOwner, binding.root, viewModel) {

    init {
        binding.commonWarningNotificationMessage.setText(R.string.workspace_not_enough_space_error)
        // Only the OK button gets a click handler here; the cancel button is left as the layout
        // provides it.
        binding.commonWarningNotificationOk.setOnClickListener { viewModel.hide() }
    }
}
