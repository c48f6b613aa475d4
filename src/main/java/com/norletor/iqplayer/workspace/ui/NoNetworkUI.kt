/*
 * Sets up the shared warning-notification layout as a lost-network prompt. It shows the second
 * button, sets the message and both button labels, and routes each button to the view model. The
 * OK button is labelled to continue offline and calls dismiss. The cancel button is labelled as a
 * fix and calls openNetworkSettings. The base class receives the root view and view model, and
 * whatever it does with them is separate from this setup.
 */
package com.norletor.iqplayer.workspace.ui

import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.ScopedVisibilityUI
import com.norletor.commonplayer.view.setVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding
import com.norletor.iqplayer.workspace.viewmodel.NoNetworkViewModel
import kotlinx.coroutines.CoroutineScope

class NoNetworkUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: CommonWarningNotificationBinding,
    viewModel: NoNetworkViewModel
) : ScopedVisibilityUI<NoNetworkViewModel>(scope, lifecycleOwner, binding.root, viewModel) {

    private val commonWarningNotificationCancel: Button = binding.commonWarningNotificationCancel
    private val commonWarningNotificationOk: Button = binding.commonWarningNotificationOk
    private val commonWarningNotificationMessage: TextView = binding.commonWarningNotificationMessage

    init {
        // The other warnings in this package that use this binding never change this button, so it
        // has to be shown here for the settings shortcut to appear.
        commonWarningNotificationCancel.setVisibleOrGone(true)

        // The ids and labels do not match: OK carries the continue-offline text, and Cancel
        // carries the fix-it text.
        commonWarningNotificationOk.setText(R.string.offline_mode_continue_offline)
        commonWarningNotificationCancel.setText(R.string.common_fix_it)

        commonWarningNotificationMessage.setText(R.string.offline_mode_lost_network)

        commonWarningNotificationOk.setOnClickListener { viewModel.dismiss() }
        commonWarningNotificationCancel.setOnClickListener { viewModel.openNetworkSettings() }
    }
}
