/*
 * Shows a fading notice after a PDF has been converted into a notebook. Each value emitted by the
 * view model's path is turned into the message text, and the OK button calls hide.
 */
package com.norletor.iqplayer.workspace.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.ScopedFadingVisibilityUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.PdfConvertedToNotebookToastLayoutBinding
import com.norletor.iqplayer.workspace.viewmodel.NotebookCopyNotificationViewModel
import kotlinx.coroutines.CoroutineScope

class NotebookCopyNotificationUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: PdfConvertedToNotebookToastLayoutBinding,
    viewModel: NotebookCopyNotificationViewModel
) : ScopedFadingVisibilityUI<NotebookCopyNotificationViewModel>(scope, lifecycleOwner, binding.root, viewModel) {

    init {
        // The text is rebuilt for every path the binding delivers, so a later conversion replaces
        // the earlier message.
        bind(viewModel.path) { path ->
            val resources = binding.root.resources
            val messageResource = R.string.workspace_pdf_converted_to_notebook
            // For a path "Notes/a", the text is the localized message, one space, then "Notes/a".
            val messageText = resources.getString(messageResource) + " " + path
            binding.commonNotificationInfoMessage.setText(messageText)
        }

        binding.commonNotificationOk.setOnClickListener { viewModel.hide() }
    }
}
