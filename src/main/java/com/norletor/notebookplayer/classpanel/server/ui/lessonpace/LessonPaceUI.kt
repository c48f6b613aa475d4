/*
 * Shows one of two pacing toggles and keeps it in step with LessonPaceViewModel. The panel kind
 * decides which toggle is used: either the lesson pace view or the follow me view. bind hides the
 * other view and sends clicks on the chosen toggle to setTeacherPaced. It then mirrors the view
 * model's pacing and visibility flows onto that toggle and its root.
 */
package com.norletor.notebookplayer.classpanel.server.ui.lessonpace

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.databinding.ClassPanelWithNetworkViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.Toggle
import com.norletor.commonplayer.view.toVisibleOrGone
import kotlinx.coroutines.CoroutineScope

internal class LessonPaceUI(
    lifecycleOwner: LifecycleOwner,
    private val binding: ClassPanelWithNetworkViewBinding
) : LateBindingLifecycleUI<LessonPaceViewModel>(lifecycleOwner) {
    override fun bind(s: CoroutineScope, vm: LessonPaceViewModel) {
        // Everything below reads viewModel rather than the vm parameter, and it runs after the
        // base bind call.
        super.bind(s, vm)
        // If it's education panel, hide the follow me view
        if (viewModel.isEducationPanel) {
            binding.followMeView.root.visibility = View.GONE
        } else {
            // Else, hide the lesson pace view
            binding.lessonPaceView.root.visibility = View.GONE
        }
        val lessonPacingToggle = if (viewModel.isEducationPanel) {
            binding.lessonPaceView.lessonPacingToggle
        } else {
            binding.followMeView.followMeToggle
        }
        lessonPacingToggle.onClickListener = {
            if (viewModel.isEducationPanel) {
                viewModel.setTeacherPaced(it.isFirst)
            } else {
                // Follow me reverses the toggle's meaning: here the second state sends true. The
                // collector below writes the negated value back, so a click and the state shown
                // afterwards agree.
                viewModel.setTeacherPaced(it.isSecond)
            }
        }
        // Bind the lesson pace or follow me toggle field to that view
        bind(viewModel.isTeacherPaced) { isTeacherPaced ->
            if (viewModel.isEducationPanel) {
                lessonPacingToggle.setState(Toggle.State.fromBoolean(isTeacherPaced))
            } else {
                lessonPacingToggle.setState(Toggle.State.fromBoolean(!isTeacherPaced))
            }
        }
        // Only the root picked here follows isVisible; the other root stays hidden by the branch
        // at the top.
        val view =
            if (viewModel.isEducationPanel) binding.lessonPaceView.root else binding.followMeView.root
        // bind the visibility field to the content layout
        bind(viewModel.isVisible) { isVisible -> view.visibility = isVisible.toVisibleOrGone() }
    }
}
