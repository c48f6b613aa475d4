/*
 * Shows a USB error notification whose message follows the view model's current error and whose
 * button clears that error.
 */
package com.norletor.iqplayer.workspace.ui

import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.ScopedVisibilityUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding
import com.norletor.iqplayer.workspace.viewmodel.UsbError
import com.norletor.iqplayer.workspace.viewmodel.UsbErrorViewModel

import kotlinx.coroutines.CoroutineScope

class UsbErrorUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: CommonWarningNotificationBinding,
    viewModel: UsbErrorViewModel
) : ScopedVisibilityUI<UsbErrorViewModel>(scope, lifecycleOwner, binding.root, viewModel) {

    private val message: TextView = binding.commonWarningNotificationMessage
    private val button: Button = binding.commonWarningNotificationOk

    init {
        // Only SPACE_FULL and UNKNOWN choose a message; any other value leaves the text unchanged,
        // so the previous message stays until a known error arrives.
        bind(viewModel.error) {
            when (it) {
                UsbError.SPACE_FULL -> {
                    message.setText(R.string.workspace_error_usb_space_full)
                }
                UsbError.UNKNOWN -> {
                    message.setText(R.string.workspace_error_usb_unknown)
                }
                else -> {
                }
            }
        }

        // The view model clears the error; nothing in this class changes visibility itself.
        button.setOnClickListener { viewModel.clearError() }
    }
}
