/*
 * Shows the sharing-progress label, whose visibility comes from a SharingProgressViewModel bound
 * later through the base class; the constructor only chooses the label wording.
 */
package com.norletor.iqplayer.classpanel.ui

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.classpanel.viewmodel.SharingProgressViewModel
import com.norletor.iqplayer.databinding.ClassPanelSharingProgressViewBinding

class SharingProgressUI(
    lifecycleOwner: LifecycleOwner,
    binding: ClassPanelSharingProgressViewBinding,
    isEducationPanel: Boolean,
) : LateBindingVisibilityUI<SharingProgressViewModel>(lifecycleOwner, binding.root) {

    private val sharingProgressText = binding.sharingProgressText
    private val context = binding.root.context

    /**
     * The wording is set once at construction and never changes: education panels address
     * students, other panels address participants.
     */
    init {
        if (isEducationPanel) {
            sharingProgressText.text = context.getString(R.string.sharing_sharing_with_students)
        } else {
            // getText keeps any styling in the string resource, while the branch above uses
            // getString, which returns plain text.
            sharingProgressText.text = context.getText(R.string.sharing_sharing_with_participants)
        }
    }
}
