/*
 * Reuses the shared warning notification layout for a lost connection, offering a fix and a way
 * out. The facade's visibility flag is true only while the lab's error stream emits CONNECTION. OK
 * is relabelled with the fix-it string and calls setupNetwork, while Cancel is made visible and
 * calls goBack.
 */
package com.norletor.iqplayer.lab.ui

import android.view.View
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

class LabNoNetworkWarningUI(lifecycleOwner: LifecycleOwner, binding: CommonWarningNotificationBinding) :
    LateBindingVisibilityUI<LabNoNetworkWarningUI.ViewModelFacade>(
    lifecycleOwner,
    binding.root
) {

    init {
        binding.apply {
            commonWarningNotificationOk.apply {
                text = R.string.common_fix_it.fromStringRes(root.context)
                setOnClickListener {
                    // Both buttons read the view model at tap time through safe calls, so taps
                    // before a facade is bound are ignored.
                    nullableViewModel?.lab?.setupNetwork()
                }
            }
            commonWarningNotificationCancel.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    nullableViewModel?.lab?.goBack()
                }
            }
            commonWarningNotificationMessage.text =
                R.string.common_connection_error_message.fromStringRes(root.context)
        }
    }

    data class ViewModelFacade(
        val lab: LabViewModel,
        override val isVisible: Flow<Boolean> = lab.labErrors.map { it == LabError.CONNECTION }
    ) : VisibilitySource
}
