/*
 * Base class for a warning notification with a message, an OK button and a cancel button, whose
 * visibility is handled by LateBindingVisibilityUI. OK clicks call the abstract onSubmit, and
 * cancel clicks call onCancel, which does nothing unless overridden. Subclasses fill in the
 * message, button labels and cancel visibility through the protected properties.
 */
package com.norletor.iqplayer.util.ui

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.norletor.commonplayer.ui.LateBindingVisibilityUI
import com.norletor.commonplayer.ui.VisibilitySource
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.databinding.CommonWarningNotificationBinding

abstract class WarningUI(
    lifecycleOwner: LifecycleOwner,
    binding: CommonWarningNotificationBinding
) : LateBindingVisibilityUI<VisibilitySource>(lifecycleOwner, binding.root) {
    private val commonWarningNotificationMessage = binding.commonWarningNotificationMessage
    private val commonWarningNotificationOk = binding.commonWarningNotificationOk
    private val commonWarningNotificationCancel = binding.commonWarningNotificationCancel

    init {
        commonWarningNotificationCancel.setOnClickListener { onCancel() }
        commonWarningNotificationOk.setOnClickListener { onSubmit() }
    }

    /**
     * The getter converts the text to a String, which drops any styling spans, while submitText
     * returns the view's CharSequence as it is.
     */
    protected var messageText: CharSequence
        get() = commonWarningNotificationMessage.text.toString()
        set(value) {
            commonWarningNotificationMessage.text = value
        }

    protected var submitText: CharSequence
        get() = commonWarningNotificationOk.text
        set(value) {
            commonWarningNotificationOk.text = value
        }

    /**
     * Setting false uses GONE, so the hidden button takes no layout space, and the getter counts
     * only VISIBLE as shown.
     */
    protected var isCancelVisible: Boolean
        get() = commonWarningNotificationCancel.visibility == View.VISIBLE
        set(value) { commonWarningNotificationCancel.visibility = value.toVisibleOrGone() }

    protected var cancelText: CharSequence
        get() = commonWarningNotificationCancel.text.toString()
        set(value) {
            commonWarningNotificationCancel.text = value
        }

    protected open fun onCancel() {}

    abstract fun onSubmit()
}
