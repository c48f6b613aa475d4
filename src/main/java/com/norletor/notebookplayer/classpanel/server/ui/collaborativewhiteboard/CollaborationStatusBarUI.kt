/*
 * Shows a collaboration status bar while collaboration is enabled or paused, colours it by state,
 * and lets its toggle switch between paused and enabled. Once bind runs, one combined flow sets
 * visibility, colour and toggle position. Clicks write the new state through the interactor, and
 * that state returns into the same combine to re-render the bar.
 */
package com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.R
import com.norletor.classpanel.databinding.ClassPanelCollaborationStatusBarViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchAndLogErrorIn
import com.norletor.commonplayer.view.Toggle
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine

internal class CollaborationStatusBarUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelCollaborationStatusBarViewBinding,
    private val collaborationInteractor: CollaborationInteractor,
) : LateBindingLifecycleUI<CollaborationStatusBarUI.ViewModelFacade>(lifecycleOwner) {

    private val collaborationStatusBar = binding.collaborationStatusBar
    private val pauseToggle = binding.collaborationStatusBarPauseToggle

    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        super.bind(s, vm)

        // The toggle's isFirst is turned into a paused or enabled state. The bar is redrawn only
        // when the interactor's flow emits that change, not directly on the click.
        pauseToggle.onClickListener = {
            collaborationInteractor.setCollaborationState(CollaborationState.booleanToPausedOrEnabled(it.isFirst))
        }

        // Combine waits until all three flows have emitted once, then recomputes on any change.
        // The bar is visible only when the state is enabled or paused, all smart services are
        // connected and the lesson is local. For example, a paused state with one service
        // disconnected gives GONE.
        combine(
            collaborationInteractor.collaborationState,
            collaborationInteractor.activeNetworkUseCase.areAllSmartServicesConnected,
            collaborationInteractor.isLocalLesson,
        ) { collaborationState, areAllSmartServicesConnected, isLocalLesson ->
            val isEnabledOrPaused = collaborationState.isEnabledOrPaused
            val isVisible = isEnabledOrPaused && areAllSmartServicesConnected && isLocalLesson
            collaborationStatusBar.visibility = isVisible.toVisibleOrGone()
            setBackgroundColor(collaborationState)
            // Resets the toggle from the interactor's state on every emission, so the toggle
            // always matches that state rather than the last tap.
            pauseToggle.setState(Toggle.State.fromBoolean(collaborationState.isPaused))
        }.launchAndLogErrorIn(scope)
    }

    private fun setBackgroundColor(collaborationState: CollaborationState) {
        // A disabled state keeps whatever colour was set last. Any other state that is not enabled
        // gets the paused colour.
        if(collaborationState.isDisabled) return
        val resId = if(collaborationState.isEnabled) {
            R.color.class_panel_collaborative_status_bar_toggle_enabled
        } else {
            R.color.class_panel_collaborative_status_bar_toggle_paused
        }
        val color = ContextCompat.getColor(collaborationStatusBar.context, resId)
        collaborationStatusBar.setBackgroundColor(color)
    }

    class ViewModelFacade
}
