/*
 * Shows either the start or the stop sharing button according to the sharing state, and routes
 * clicks on both to the notification view model's toggle. The state and the toggle sit in two
 * separate view models grouped by ViewModelFacade, so a click changes only the notification's
 * copy. The buttons switch only when sharingState emits again.
 */
package com.norletor.notebookplayer.classpanel.server.ui.sharing

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.databinding.ClassPanelWithNetworkViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.RippleEffectButton
import kotlinx.coroutines.CoroutineScope

class SharingUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelWithNetworkViewBinding,
) : LateBindingLifecycleUI<SharingUI.ViewModelFacade>(lifecycleOwner)
{
    private val classPanelStartSharingButton: RippleEffectButton = binding.classPanelStartSharingButton
    private val classPanelStopSharingButton: RippleEffectButton = binding.classPanelStopSharingButton
    data class ViewModelFacade(
        val sharingState: SharingStateViewModel,
        val sharingNotification: SharingNotificationViewModel,
    )

    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        super.bind(s, vm)
        /**
         * Exactly one button is visible at a time: true shows the stop button and false shows the
         * start button.
         */
        bind(viewModel.sharingState.isSharing) {
                if (it) {
                    classPanelStartSharingButton.visibility = View.GONE
                    classPanelStopSharingButton.visibility = View.VISIBLE

                }
                else {
                    classPanelStartSharingButton.visibility = View.VISIBLE
                    classPanelStopSharingButton.visibility = View.GONE
                }
        }
        /**
         * Both listeners call the same toggle, so the new value comes from the notification's
         * current value, not from which button was pressed.
         */
        classPanelStartSharingButton.setOnClickListener{
            viewModel.sharingNotification.requestToggleSharing()
        }
        classPanelStopSharingButton.setOnClickListener{
            viewModel.sharingNotification.requestToggleSharing()
        }
    }
}
