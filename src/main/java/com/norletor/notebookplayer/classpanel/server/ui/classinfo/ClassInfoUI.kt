/*
 * Connects the class-info view to its view model: on bind it shows the class name once, then keeps
 * the loading spinner, the class code's visibility and the code text in step with the view model's
 * flows.
 */
package com.norletor.notebookplayer.classpanel.server.ui.classinfo

import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.norletor.classpanel.databinding.ClassPanelClassInfoViewBinding
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toInvisibleOrVisible
import com.norletor.commonplayer.view.toVisibleOrGone
import kotlinx.coroutines.CoroutineScope

class ClassInfoUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelClassInfoViewBinding) : LateBindingLifecycleUI<ClassInfoViewModel>(lifecycleOwner) {

    private val classInfoClassName: TextView = binding.classInfoClassName
    private val classInfoClassCodeLoading: ProgressBar = binding.classInfoClassCodeLoading
    private val classInfoClassCode: TextView = binding.classInfoClassCode

    override fun bind(s: CoroutineScope, vm: ClassInfoViewModel) {
        super.bind(s, vm)
        // Copies the property into a local so the lambdas below all use this one instance.
        val viewModel = viewModel

        // Read a single time at bind, so later changes to the board name do not show here.
        classInfoClassName.text = viewModel.className

        bind(viewModel.isClassCodeLoading) { isClassCodeLoading ->
            classInfoClassCodeLoading.visibility = isClassCodeLoading.toVisibleOrGone()
            classInfoClassCode.visibility = isClassCodeLoading.toInvisibleOrVisible()
        }

        bind(viewModel.classCode) { classCode ->
            classInfoClassCode.text = classCode
        }
    }
}
