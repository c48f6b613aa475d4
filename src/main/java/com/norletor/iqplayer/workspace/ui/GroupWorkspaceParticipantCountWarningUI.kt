/*
 * Shows a warning image for a group workspace and runs the given action when it is tapped. The
 * view is handed to LateBindingVisibilityUI. On bind, the image is generated as encoded bytes by
 * LabPreviewBitmapGenerator and decoded into the view.
 */
package com.norletor.iqplayer.workspace.ui

import android.graphics.BitmapFactory
import android.widget.ImageView

import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.commonplayer.util.kotlin.launchAndLogError
import com.norletor.iqplayer.lab.viewmodel.GroupWorkspaceParticipantCountWarningViewModel
import com.norletor.iqplayer.preview.domain.LabPreviewInfo
import com.norletor.iqplayer.preview.glue.LabPreviewBitmapGenerator

import kotlinx.coroutines.CoroutineScope

/**
 * A view model backed UI component showing a warning badge about the participant count of a group workspace.
 * Clicking the badge runs the inhibited launch action.
 */
class GroupWorkspaceParticipantCountWarningUI(
    lifecycleOwner: LifecycleOwner,
    private val context: ApplicationContext,
    private val warningView: ImageView,
    private val inhibitedLaunchAction: () -> Unit,
) : LateBindingVisibilityUI<GroupWorkspaceParticipantCountWarningViewModel>(lifecycleOwner, warningView) {
    init {
        // The listener is set at construction, so taps work even before bind has run.
        warningView.setOnClickListener { inhibitedLaunchAction() }
    }
    override fun bind(coroutineScope: CoroutineScope, viewModel: GroupWorkspaceParticipantCountWarningViewModel) {
        // super.bind runs first because scope, used next, comes from the base class.
        super.bind(coroutineScope, viewModel)
        // Generating the preview happens in a coroutine. If the bytes cannot be decoded,
        // decodeByteArray returns null and the view shows no image.
        scope.launchAndLogError {
            warningView.setImageBitmap(
                LabPreviewBitmapGenerator(context)
                    .getGroupWorkspaceParticipantCountWarningPreview(
                        LabPreviewInfo("workspace", "simple", null, true, null, "")
                    )
                    .let { BitmapFactory.decodeByteArray(it, 0, it.size) }
            )
        }
    }
}
