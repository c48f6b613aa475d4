/*
 * Drives the offline-mode overlay from three boolean view-model streams: a full touch-intercept
 * view and the online and offline status popups. Each bound value sets its view to visible or
 * gone. Touches on the intercept view are reported to the view model and consumed.
 */
package com.norletor.iqplayer.workspace.ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.ScopedVisibilityUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.databinding.OfflineModeOverlayBinding
import com.norletor.iqplayer.workspace.viewmodel.OfflineModeViewModel
import kotlinx.coroutines.CoroutineScope

class OfflineModeUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    binding: OfflineModeOverlayBinding,
    viewModel: OfflineModeViewModel
) : ScopedVisibilityUI<OfflineModeViewModel>(scope, lifecycleOwner, binding.root, viewModel) {

    private val touchInterceptView: View = binding.offlineModeTouchInterceptView
    private val onlineStatusPopup: TextView = binding.onlineModeStatusPopup
    private val offlineStatusPopup: TextView = binding.offlineModeStatusPopup

    init {
        // The touch listener fires for every touch event, not only taps, so interceptTouch can be
        // called many times during one gesture.
        touchInterceptView.setOnTouchListener { _, _ ->
            viewModel.interceptTouch()
            // Returning true consumes the event, so views beneath the overlay receive no touches
            // while it is visible.
            true
        }

        // The two popups below are bound separately, so nothing here stops both from showing at
        // once.
        bind(viewModel.isOfflineTouchInterceptOverlayVisible) { visible ->
            touchInterceptView.visibility = visible.toVisibleOrGone()
        }

        bind(viewModel.isOfflineReminderDialogVisible) { visible ->
            offlineStatusPopup.visibility = visible.toVisibleOrGone()
        }

        bind(viewModel.isOnlineReminderDialogVisible) { visible ->
            onlineStatusPopup.visibility = visible.toVisibleOrGone()
        }
    }
}
