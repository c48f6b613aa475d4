/*
 * Turns an intent error into the response for its type. A missing file opens a dedicated activity,
 * and an unsupported source opens another. Disk-space or PDF-import failures show a visibility
 * view model and suspend until it is hidden. Any other type does nothing.
 */
package com.norletor.iqplayer

import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import com.norletor.commonplayer.util.android.ActivityContext
import com.norletor.commonplayer.viewmodel.VisibilityViewModel
import timber.log.Timber

internal class ActivityIntentErrorResponder(
    private val error: IntentError,
    private val context: ActivityContext,
    private val notEnoughDiskSpaceViewModel: VisibilityViewModel,
    private val pdfImportFailureViewModel: VisibilityViewModel,
) {
    suspend fun respond() {
        Timber.d("Open Lesson Error: $error")
        when (error.type) {
            IntentErrorType.FileNotFound -> FileIsMissingActivity.start(context, error.path)
            IntentErrorType.UnsupportedSourcePathForIqPro -> startUnsupportedSourceActivity()
            IntentErrorType.NotEnoughDiskSpace -> notEnoughDiskSpaceViewModel.showAndSuspendUntilHidden()
            IntentErrorType.PdfImportFailure -> pdfImportFailureViewModel.showAndSuspendUntilHidden()
            else -> Unit
        }
    }

    private fun startUnsupportedSourceActivity() {
        // When IQ Pro is disabled, no activity is started for this error.
        if (!App.boardSettings.isIqProEnabled()) {
            return
        }

        Intent(context, UnsupportedSourceActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK clears the existing task, so the new activity becomes its
            // only root.
            addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(this)
        }
    }
}
