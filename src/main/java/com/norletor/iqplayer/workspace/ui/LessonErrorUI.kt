/*
 * Shows a warning notification for each lesson error the view model reports, and chooses both the
 * message and what the OK button does. Most errors show a message whose OK button closes the
 * lesson. A corrupt page instead lets OK clear the error and keep the lesson open. A missing
 * resource sets no message; it closes the lesson and starts the missing-file screen.
 */
package com.norletor.iqplayer.workspace.ui

import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.util.android.ApplicationContext
import com.norletor.iqplayer.FileIsMissingActivity
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding
import com.norletor.iqplayer.workspace.interactor.LessonError
import com.norletor.iqplayer.workspace.viewmodel.LessonErrorViewModel
import kotlinx.coroutines.CoroutineScope

class LessonErrorUI(
    lifecycleOwner: LifecycleOwner,
    binding: CommonWarningNotificationBinding,
    private val context: ApplicationContext,
) : LateBindingVisibilityUI<LessonErrorViewModel>(lifecycleOwner, binding.root) {

    private val commonWarningNotificationMessage: TextView =
        binding.commonWarningNotificationMessage
    private val commonWarningNotificationOk: Button = binding.commonWarningNotificationOk

    override fun bind(s: CoroutineScope, vs: LessonErrorViewModel) {
        super.bind(s, vs)
        bind(viewModel.error) {
            when(it) {
                // Unlike setupAlert, OK here only clears the error so the lesson stays open, and
                // the loading toast is switched off as well.
                LessonError.CORRUPT_PAGE -> setupCorruptPageAlert()
                LessonError.CORRUPT -> setupAlert(R.string.workspace_file_corrupted)
                LessonError.STILL_PROCESSING -> setupAlert(R.string.workspace_lesson_still_processing)
                LessonError.RESOURCE_NOT_FOUND -> {
                    // The lesson is closed before the missing-file screen is started from the
                    // application context.
                    viewModel.closeLesson()
                    FileIsMissingActivity.start(context)
                }
                LessonError.LPP_NOT_FOUND -> setupAlert(R.string.workspace_lesson_lpp_not_found)
                LessonError.UNKNOWN -> setupAlert(R.string.workspace_unknown_error)
                // NONE leaves the message and the button listener as they are.
                LessonError.NONE -> Unit
            }
        }
    }

    private fun setupCorruptPageAlert() {
        commonWarningNotificationOk.setOnClickListener{
            viewModel.clearError()
        }
        commonWarningNotificationMessage.setText(R.string.workspace_page_corrupted)
        viewModel.disableLoadingToast()
    }

    private fun setupAlert(@StringRes stringResourceId: Int) {
        // Each setup call replaces the OK listener, so the button acts for the most recent alert
        // set up.
        commonWarningNotificationOk.setOnClickListener { viewModel.closeLesson() }
        commonWarningNotificationMessage.setText(stringResourceId)
    }

}
