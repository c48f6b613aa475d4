/*
 * Shows the shared warning notification with the internal-error message and lets the user leave
 * the lab. The facade turns the lab's error stream into the visibility flag, which is true only
 * while the latest error equals INTERNAL. The OK button calls goBack on whichever lab is bound at
 * tap time.
 */
package com.norletor.iqplayer.lab.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding
import com.norletor.iqplayer.lab.viewmodel.LabError
import com.norletor.iqplayer.lab.viewmodel.LabViewModel
import com.norletor.iqplayer.util.android.fromStringRes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class LabInternalWarningUI(lifecycleOwner: LifecycleOwner, binding: CommonWarningNotificationBinding) :
    LateBindingVisibilityUI<LabInternalWarningUI.ViewModelFacade>(
    lifecycleOwner,
    binding.root
) {

    init {
        binding.apply {
            commonWarningNotificationMessage.text = R.string.common_internal_error_message.fromStringRes(root.context)
            commonWarningNotificationOk.setOnClickListener {
                // The safe calls make a tap before any facade is bound do nothing.
                nullableViewModel?.lab?.goBack()
            }
        }
    }

    data class ViewModelFacade(
        val lab: LabViewModel,
        override val isVisible: Flow<Boolean> = lab.labErrors.map { it == LabError.INTERNAL }
    ) : VisibilitySource
}
