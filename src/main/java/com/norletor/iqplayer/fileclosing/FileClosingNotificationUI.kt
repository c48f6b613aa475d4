/*
 * Drives the file-closing notification banner from the view model's notificationState. Click
 * listeners are wired at construction, but state rendering starts only in bind. The info and
 * warning states swap the visible buttons, re-anchor the message's end edge, set the indicator and
 * text, hide the command bar buttons and fade the banner in. GONE restores the command bar buttons
 * and fades the banner out. The info state also starts a delayed job that presses OK by itself,
 * and that job is shared with the OK listener, which cancels it.
 */
package com.norletor.iqplayer.fileclosing

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.util.kotlin.launchWithStack
import com.norletor.commonplayer.view.fadeIn
import com.norletor.commonplayer.view.fadeOut
import com.norletor.commonplayer.view.setGone
import com.norletor.commonplayer.view.setOnClickListenerWithDebounce
import com.norletor.commonplayer.view.setVisible
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.util.commandbar.CommandBarHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class FileClosingNotificationUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper
) : LateBindingLifecycleUI<FileClosingNotificationViewModel>(lifecycleOwner) {

    companion object {
        /**
         * Nine seconds, in milliseconds, before the info notification confirms itself.
         */
        const val FILE_CLOSING_NOTIFICATION_DURATION = 9_000L
    }

    /**
     * Holds the pending auto-confirm started by the info state; the OK listener cancels and clears
     * it.
     */
    private var delayedOkayButtonActionJob: Job? = null

    private val context = activityBinding.root.context
    private val notificationLayout = activityBinding.fileClosingNotificationLayout
    private val indicator = notificationLayout.fileClosingNotificationIndicator
    private val message = notificationLayout.fileClosingNotificationMessage
    private val cancelButton = notificationLayout.fileClosingNotificationCancelButton
    private val discardButton = notificationLayout.fileClosingNotificationDiscardButton
    internal val okButton = notificationLayout.fileClosingNotificationOkButton

    /**
     * Listeners are attached before any view model is bound; the safe calls on nullableViewModel
     * make taps do nothing until then.
     */
    init {
        listenToUI()
    }

    override fun bind(s: CoroutineScope, vm: FileClosingNotificationViewModel) {
        super.bind(s, vm)

        viewModel.notificationState.bind { state ->
            when (state) {
                FileClosingNotificationState.INFO_VISIBLE -> {
                    setMessageTextViewConstraintToRight(state)
                    setButtonVisibility(state)
                    indicator.setBackgroundResource(R.drawable.common_notification_info_indicator)
                    message.text =
                        context.getString(
                            R.string.close_new_file_info_message,
                            viewModel.getCurrentFileName()
                        )
                    commandBarHelper.hideCommandBarButtons()
                    notificationLayout.root.fadeIn()
                    // Confirms automatically once the notification has been shown long enough.
                    delayedOkayButtonActionJob = scope.launchWithStack {
                        delay(FILE_CLOSING_NOTIFICATION_DURATION)
                        // Clicks only if the screen is still at least RESUMED and the view model
                        // still reports the notification visible, so a banner dismissed or a
                        // screen paused during the wait starts nothing.
                        if (lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                            viewModel.isNotificationVisible()
                        ) {
                            // Goes through the debounced OK listener, which cancels this job
                            // reference and calls startNewWhiteboard(false).
                            okButton.performClick()
                        }
                    }
                }

                FileClosingNotificationState.WARNING_VISIBLE -> {
                    setMessageTextViewConstraintToRight(state)
                    setButtonVisibility(state)
                    indicator.setBackgroundResource(R.drawable.common_notification_warning_indicator)
                    message.setText(R.string.close_new_file_warning_message)
                    commandBarHelper.hideCommandBarButtons()
                    notificationLayout.root.fadeIn()
                }

                // GONE leaves a pending auto-confirm running; the visibility check inside that job
                // is what keeps it from clicking.
                FileClosingNotificationState.GONE -> {
                    commandBarHelper.showCommandBarButtons()
                    notificationLayout.root.fadeOut()
                }
            }
        }
    }

    private fun listenToUI() {
        cancelButton.setOnClickListener {
            nullableViewModel?.hideNotification()
        }

        discardButton.setOnClickListener {
            // Discard passes true to startNewWhiteboard, while the OK path passes false.
            nullableViewModel?.startNewWhiteboard(true)
        }

        okButton.setOnClickListenerWithDebounce {
            // Cancels the pending auto-confirm so that a manual tap is not followed by a second
            // start when the delay ends.
            delayedOkayButtonActionJob?.cancel()
            delayedOkayButtonActionJob = null
            nullableViewModel?.startNewWhiteboard(false)
        }
    }

    /**
     * The message's end edge is tied to the button that setButtonVisibility leaves visible for the
     * state: OK for info, Cancel otherwise.
     */
    private fun setMessageTextViewConstraintToRight(state: FileClosingNotificationState) {
        val rightConstraintViewId =
            if (state == FileClosingNotificationState.INFO_VISIBLE) {
                okButton.id
            } else {
                cancelButton.id
            }
        val messageLayoutParams = message.layoutParams as ConstraintLayout.LayoutParams
        messageLayoutParams.endToStart = rightConstraintViewId
        // Reassigning layoutParams is what makes the view apply the changed constraint.
        message.layoutParams = messageLayoutParams
    }

    /**
     * Info shows only OK; any other state passed here, which in this class means WARNING_VISIBLE,
     * shows Cancel and Discard and hides OK.
     */
    private fun setButtonVisibility(state: FileClosingNotificationState) {
        if (state == FileClosingNotificationState.INFO_VISIBLE) {
            cancelButton.setGone()
            discardButton.setGone()
            okButton.setVisible()
        } else {
            cancelButton.setVisible()
            discardButton.setVisible()
            okButton.setGone()
        }
    }
}
