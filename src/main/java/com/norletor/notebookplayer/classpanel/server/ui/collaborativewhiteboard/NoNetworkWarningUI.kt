/*
 * Shows or hides a no-network warning panel for the collaborative whiteboard. After bind receives
 * a scope and a facade, it combines collaboration state with network connectivity to set the
 * panel's visibility. The OK button opens Wi-Fi settings, and the Cancel button is made visible
 * and hides the panel.
 */
package com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.norletor.classpanel.databinding.ClassPanelCommonWarningNotificationBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.notebookplayer.classpanel.server.domain.ActiveNetworkUseCase
import com.norletor.notebookplayer.classpanel.server.domain.BoardSettingsUseCase
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

class NoNetworkWarningUI(lifecycleOwner: LifecycleOwner,
                         private val binding: ClassPanelCommonWarningNotificationBinding,
                         private val collaborationInteractor: CollaborationInteractor) :
    LateBindingLifecycleUI<NoNetworkWarningUI.ViewModelFacade>(lifecycleOwner) {

    /**
     * Groups the two use cases that bind reads through viewModel.
     */
    class ViewModelFacade(
        val activeNetwork: ActiveNetworkUseCase,
        val boardSettings: BoardSettingsUseCase,
    )

    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        /**
         * Runs before the steps below, which read viewModel and scope.
         */
        super.bind(s, vm)

        // If connection is lost while collaborating, warn. If connection is (re)established, hide the warning.
        collaborationInteractor.collaborationState
            .combine(
                viewModel.activeNetwork.isNetworkConnected
            ) { collaborationState: CollaborationState, isNetworkConnected: Boolean ->
                if (collaborationState.isEnabledOrPaused) {
                    // Combine emits only after both flows have emitted once, then on each change
                    // of either. Disconnected gives true, which shows the panel. Outside an
                    // enabled or paused collaboration, visibility is left as it was.
                    binding.root.visibility = (!isNetworkConnected).toVisibleOrGone()
                }
            }.launchAndLogErrorIn(scope)

        // OK button => Go to settings
        binding.classPanelNotificationOk.setOnClickListener {
            viewModel.boardSettings.launchWiFiSettings()
        }

        // Cancel button => Dismiss the dialog
        binding.classPanelNotificationCancel.let { cancel ->
            cancel.visibility = View.VISIBLE
            cancel.setOnClickListener {
                // The next combined emission during collaboration sets visibility again, so the
                // panel can reappear.
                binding.root.visibility = View.GONE
            }
        }

    }
}
