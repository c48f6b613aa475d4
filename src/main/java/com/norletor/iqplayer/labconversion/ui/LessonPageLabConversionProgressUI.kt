/*
 * Shows a lab-conversion progress view and a failure notification with cancel and retry buttons,
 * both taken from the activity binding and driven by the view model's observable flags. The
 * constructor wires the notification's message and buttons once. After that, bind subscribes each
 * view to one view-model value. The three conversion flags only write the progress text when true,
 * so a false value leaves the earlier text in place.
 */
package com.norletor.iqplayer.labconversion.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.CommonErrorWithRetryNotificationBinding
import com.norletor.iqplayer.databinding.LabConversionProgressViewBinding
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.labconversion.viewmodel.LessonPageLabConversionProgressViewModel
import kotlinx.coroutines.CoroutineScope

class LessonPageLabConversionProgressUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding
) : LateBindingLifecycleUI<LessonPageLabConversionProgressViewModel>(lifecycleOwner) {
    private val labConversionFailedNotification: CommonErrorWithRetryNotificationBinding =
        activityBinding.labConversionFailedNotification
    private val labConversionProgressView: LabConversionProgressViewBinding =
        activityBinding.labConversionProgressView

    init {
        labConversionFailedNotification.commonErrorWithRetryNotificationMessage.setText(R.string.lab_conversion_failed_message)
        // Cancel only hides the notification in the view; a later isErrorVisible emission can show
        // it again.
        labConversionFailedNotification.commonErrorWithRetryNotificationCancelButton.setOnClickListener {
            labConversionFailedNotification.root.visibility = View.GONE
        }
        labConversionFailedNotification.commonErrorWithRetryNotificationRetryButton.setOnClickListener {
            // Uses the nullable accessor, so a retry click before any view model is bound does
            // nothing.
            nullableViewModel?.retryConversion()
        }
    }

    override fun bind(s: CoroutineScope, vm: LessonPageLabConversionProgressViewModel) {
        // Runs before the bindings below, which read this.viewModel.
        super.bind(s, vm)

        bind(this.viewModel.isProgressVisible) {
            labConversionProgressView.root.visibility = it.toVisibleOrGone()
        }

        // A false value is ignored here, so the text keeps whatever the last true conversion flag
        // set.
        bind(this.viewModel.isConvertingToHandouts) {
            if (it) {
                labConversionProgressView.conversionProgressText.setText(R.string.lab_conversion_progress_handout)
            }
        }

        bind(this.viewModel.isConvertingToWorkspaces) {
            if (it) {
                labConversionProgressView.conversionProgressText.setText(R.string.lab_conversion_progress_workspace)
            }
        }
        bind(this.viewModel.isConvertingToWholeClass) {
            if (it) {
                labConversionProgressView.conversionProgressText.setText(R.string.lab_conversion_progress_whole_class)
            }
        }

        bind(this.viewModel.isErrorVisible) {
            labConversionFailedNotification.root.visibility = it.toVisibleOrGone()
        }
    }
}
