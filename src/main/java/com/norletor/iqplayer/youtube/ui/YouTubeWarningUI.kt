/*
 * Shows a warning over the widget whenever the view model's error is not NONE. It uses the
 * connection message for CONNECTION and the internal message otherwise. OK closes the widget,
 * which resets the error to NONE and so hides the warning.
 */
package com.norletor.iqplayer.youtube.ui

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.YoutubeWidgetViewBinding
import com.norletor.iqplayer.youtube.viewmodel.YouTubeError
import com.norletor.iqplayer.youtube.viewmodel.YouTubeViewModel

import kotlinx.coroutines.CoroutineScope

internal class YouTubeWarningUI(
    lifecycleOwner: LifecycleOwner,
    binding: YoutubeWidgetViewBinding,
) : LateBindingLifecycleUI<YouTubeViewModel>(lifecycleOwner) {

    private val youtubeWarningNotification = binding.youtubeWarningNotification

    init {
        youtubeWarningNotification.commonWarningNotificationOk.setOnClickListener {
            nullableViewModel?.closeWidget()
        }
    }

    override fun bind(s: CoroutineScope, vm: YouTubeViewModel) {
        super.bind(s, vm)
        bind(viewModel.youTubeError) {
            youtubeWarningNotification.root.visibility = (it != YouTubeError.NONE).toVisibleOrGone()
            // The text is also set for NONE, where it falls to the internal message; the warning
            // is hidden then, so it does not show.
            youtubeWarningNotification.commonWarningNotificationMessage.setText(
                if (it == YouTubeError.CONNECTION)
                    R.string.common_connection_error_message
                else
                    R.string.common_internal_error_message
            )
        }
    }
}
