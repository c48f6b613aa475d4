/*
 * Shows and dismisses the on-screen keyboard used for annotation editing, and also closes it when
 * a command bar click is not a keyboard click. showKeyboard asks the view model for a hidden edit
 * text size from the annotation's bounds, then for a position from that size, and passes both to
 * the anchor view. hideKeyboard hides the anchor view and can also clear the view model's
 * selection.
 */
package com.norletor.iqplayer.workspace.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.bindings.whiteboard.AnnotationBoundingRect
import com.norletor.commonplayer.ui.ScopedLifecycleUI
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.workspace.viewmodel.KeyboardViewModel
import kotlinx.coroutines.CoroutineScope

class KeyboardUI(
    scope: CoroutineScope,
    lifecycleOwner: LifecycleOwner,
    private val commandBarHelper: CommandBarHelper,
    private val keyboardViewModel: KeyboardViewModel,
    private val keyboardAnchorView: KeyboardAnchorView
) : ScopedLifecycleUI(scope, lifecycleOwner) {

    init {
        bindToTouchCCB()
    }

    private fun bindToTouchCCB() {
        bind(commandBarHelper.click) {
            // A command bar click that the view model does not report as a keyboard click closes
            // the keyboard and clears the selection.
            val isKeyboardClicked = keyboardViewModel.handleCCBTouches(it.buttonId)
            if (!isKeyboardClicked) {
                hideKeyboard(true)
            }
        }
    }

    fun showKeyboard(boundingRect: AnnotationBoundingRect) {
        val hiddenEditTextWidthAndHeight =
            keyboardViewModel.getHiddenEditTextWidthAndHeight(boundingRect)
        val keyboardCoordinates =
            keyboardViewModel.getKeyboardCoordinates(hiddenEditTextWidthAndHeight)
        keyboardAnchorView.showKeyboardAtLocation(
            hiddenEditTextWidthAndHeight,
            keyboardCoordinates.x,
            keyboardCoordinates.y
        )
    }

    fun hideKeyboard(clearSelection: Boolean) {
        keyboardAnchorView.hideKeyboard()
        if (clearSelection) {
            keyboardViewModel.clearSelection()
        }
    }
}
