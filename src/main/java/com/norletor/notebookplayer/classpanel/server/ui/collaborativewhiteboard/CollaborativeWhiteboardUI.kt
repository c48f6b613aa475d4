/*
 * Connects the whiteboard toggle and its container in the class panel to a view model. Clicks on
 * the toggle push its position into the model. Two values bound from the model set the toggle's
 * shown state and whether the whole container appears.
 */
package com.norletor.notebookplayer.classpanel.server.ui.collaborativewhiteboard

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.databinding.ClassPanelWithNetworkViewBinding
import com.norletor.commonplayer.ui.common.LifecycleUI
import com.norletor.commonplayer.ui.view.Toggle
import com.norletor.commonplayer.view.toVisibleOrGone

class CollaborativeWhiteboardUI(binding: ClassPanelWithNetworkViewBinding, lifecycleOwner: LifecycleOwner, collaborativeWhiteboardViewModel: CollaborativeWhiteboardViewModel) : LifecycleUI(lifecycleOwner) {

    private val collaborativeWhiteboardToggle: Toggle = binding.collaborativeWhiteboardView.collaborativeWhiteboardToggle
    private val collaborativeWhiteboardView: ConstraintLayout = binding.collaborativeWhiteboardView.root

    init {
        collaborativeWhiteboardToggle.setOnClickListener {
            // The value sent is the toggle's isSecond() result as it stands, without inversion.
            collaborativeWhiteboardViewModel.setCollaborativeWhiteboard(it.isSecond())
        }

        bind(collaborativeWhiteboardViewModel.isCollaborative()) {
            // The bound value is inverted before it maps to a toggle state. For example, an
            // emitted true is shown as Toggle.State.fromBoolean(false).
            collaborativeWhiteboardToggle.setState(Toggle.State.fromBoolean(it.not()))
        }

        bind(collaborativeWhiteboardViewModel.isLocalLesson) {
            // The whole whiteboard container follows isLocalLesson, changing each time that value
            // emits.
            collaborativeWhiteboardView.visibility = it.toVisibleOrGone()
        }
    }

}
