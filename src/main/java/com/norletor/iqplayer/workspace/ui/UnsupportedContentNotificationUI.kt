/*
 * Shows the whiteboard's unsupported-content warning using the common warning notification layout
 * from the activity binding. Labels and click handlers are set once at construction, before any
 * view model is attached, so they reach it through a nullable reference. bind later attaches the
 * view model and makes outside touches dismiss the warning.
 */
package com.norletor.iqplayer.workspace.ui

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.workspace.viewmodel.UnsupportedContentNotificationViewModel

import kotlinx.coroutines.CoroutineScope

/**
 * UI that displays a notification about unsupported content,
 * with an option to learn more.
 */
class UnsupportedContentNotificationUI(
    lifecycleOwner: LifecycleOwner,
    private val activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : LateBindingVisibilityUI<UnsupportedContentNotificationViewModel>(
    lifecycleOwner,
    activityBinding.workspaceUnsupportedContent.root
) {

    // Regular binding
    private val binding = activityBinding.workspaceUnsupportedContent
    private val commonWarningNotificationCancel: Button = binding.commonWarningNotificationCancel
    private val commonWarningNotificationMessage: TextView = binding.commonWarningNotificationMessage
    private val commonWarningNotificationOk: Button = binding.commonWarningNotificationOk

    /**
     * Runs during construction, while no view model is bound, so the click handlers below do
     * nothing until bind has been called.
     */
    init {
        listenToUI()
    }

    /**
     * super.bind must run first so that viewModel is available to both handlers below.
     */
    override fun bind(s: CoroutineScope, vs: UnsupportedContentNotificationViewModel) {
        super.bind(s, vs)

        bind(activityBinding.navigationTouchInterceptView.touch) { viewModel.dismiss() }
        bind(commandBarHelper.click) { viewModel.dismiss() }
    }

    private fun listenToUI() {
        // The layout's cancel button is shown and relabelled as a learn-more action.
        commonWarningNotificationCancel.visibility = View.VISIBLE
        commonWarningNotificationCancel.setText(R.string.common_learn_more)
        commonWarningNotificationCancel.setOnClickListener { nullableViewModel?.learnMore() }

        commonWarningNotificationMessage.setText(R.string.workspace_unsupported_content_message)

        commonWarningNotificationOk.setOnClickListener { nullableViewModel?.dismiss() }
    }
}
