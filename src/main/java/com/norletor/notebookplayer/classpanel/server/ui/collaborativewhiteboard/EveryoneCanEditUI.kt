/*
 * Binds the everyone-can-edit toggle to the interactor's collaboration state in both directions.
 * Taps set the state to enabled or disabled, and each emitted state repositions the toggle.
 * Nothing is shown or wired until bind is called with a scope.
 */
package com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard

import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.databinding.ClassPanelWithNetworkViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.Toggle
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationInteractor
import com.norletor.notebookplayer.classpanel.server.domain.CollaborationState
import kotlinx.coroutines.CoroutineScope

internal class EveryoneCanEditUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelWithNetworkViewBinding,
    private val collaborationInteractor: CollaborationInteractor,
) : LateBindingLifecycleUI<EveryoneCanEditUI.ViewModelFacade>(lifecycleOwner) {

    private val everyoneCanEditView = binding.classPanelEveryoneCanEditView
    private val everyoneCanEditToggle = everyoneCanEditView.everyoneCanEditToggle

    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        super.bind(s, vm)

        // Explicitly make the everyone-can-edit view visible.
        everyoneCanEditView.root.isVisible = true

        // The clicked toggle's isSecond is mapped to enabled or disabled. The interactor's
        // resulting state then comes back through the binding below and sets the toggle again.
        everyoneCanEditToggle.onClickListener = {
            collaborationInteractor.setCollaborationState(CollaborationState.booleanToEnabledOrDisabled(it.isSecond))
        }

        // The toggle position comes from isDisabled alone. Any two states that are both not
        // disabled therefore show the same position.
        bind(collaborationInteractor.collaborationState) { collaborationState ->
            everyoneCanEditToggle.setState(Toggle.State.fromBoolean(collaborationState.isDisabled))
        }
    }

    class ViewModelFacade
}
