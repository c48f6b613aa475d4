/*
 * Toggles two alternative class panel layouts from the view model's visibility flows and sends
 * taps back to the view model to close the panel. Both layouts are taken from the binding at
 * construction. Flows and click listeners are attached only in bind, which reads viewModel after
 * super.bind has received vm.
 */
package com.norletor.notebookplayer.classpanel.server.ui.classpanel

import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.databinding.ClassPanelViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import kotlinx.coroutines.CoroutineScope

class ClassPanelUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelViewBinding,
) : LateBindingLifecycleUI<ClassPanelViewModel>(lifecycleOwner) {
    private val classPanelWithNetworkView = binding.classPanelWithNetworkView
    private val classPanelNoNetworkView = binding.classPanelNoNetworkView

    override fun bind(s: CoroutineScope, vm: ClassPanelViewModel) {
        super.bind(s, vm)

        bind(viewModel.isClassPanelWithNetworkVisible) { isVisible ->
            classPanelWithNetworkView.root.visibility = isVisible.toVisibleOrGone()
        }

        bind(viewModel.isClassPanelWithNoNetworkVisible) { isVisible ->
            classPanelNoNetworkView.root.visibility = isVisible.toVisibleOrGone()
        }

        // Both tap targets call hideClassPanel, so either one clears the single shared flag behind
        // both visibility flows.
        classPanelNoNetworkView.classPanelNoNetworkCancelButton.setOnClickListener {
            viewModel.hideClassPanel()
        }

        classPanelWithNetworkView.classPanelTouchInterceptView.setOnClickListener {
            viewModel.hideClassPanel()
        }
    }
}
