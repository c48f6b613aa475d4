/*
 * Shows a one-button warning that local content is unsupported, with its message and button labels
 * read from string resources when it is built. Binding accepts only the matching view model, and
 * pressing the button dismisses the warning through that view model.
 */
package com.norletor.iqplayer.contentsearch.searchpanel.ui

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.iqplayer.R
import com.norletor.iqplayer.contentsearch.searchpanel.viewmodel.LocalContentUnsupportedWarningViewModel
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding
import com.norletor.iqplayer.util.android.fromStringRes
import com.norletor.iqplayer.util.ui.WarningUI

import kotlinx.coroutines.CoroutineScope

class LocalContentUnsupportedWarningUI(
    lifecycleOwner: LifecycleOwner,
    binding: CommonWarningNotificationBinding
) : WarningUI(lifecycleOwner, binding) {

    /**
     * Both labels are resolved once, from the binding's own context, before any view model is
     * bound.
     */
    init {
        messageText = R.string.workspace_unsupported_content_message.fromStringRes(binding.root.context)
        submitText = R.string.common_got_it.fromStringRes(binding.root.context)
    }

    /**
     * The base binding runs first, so an argument of the wrong type is rejected only after the
     * base class has already received it.
     */
    override fun bind(scope: CoroutineScope, vs: VisibilitySource) {
        super.bind(scope, vs)
        if (vs !is LocalContentUnsupportedWarningViewModel) {
            throw IllegalArgumentException(
                "Illegal ViewModel type. Use LocalContentUnsupportedWarningViewModel."
            )
        }
    }

    /**
     * Does nothing while no view model is bound, because the nullable cast then yields null.
     */
    override fun onSubmit() {
        (nullableViewModel as LocalContentUnsupportedWarningViewModel?)?.dismiss()
    }
}
