/*
 * Turns keyboard input into interactor calls and sizes and positions the hidden edit text for an
 * annotation. A one-time callback runs after the first key press that is handled.
 * getHiddenEditTextWidthAndHeight must be called before getKeyboardCoordinates. It sets the
 * lateinit zoomed rectangle and the trim state that the coordinate calculation reads, so the
 * reverse order throws UninitializedPropertyAccessException.
 */
package com.norletor.iqplayer.workspace.viewmodel

import android.graphics.PointF
import android.view.KeyEvent

import androidx.constraintlayout.widget.ConstraintLayout

import com.norletor.bindings.whiteboard.AnnotationBoundingRect
import com.norletor.iqplayer.workspace.interactor.KeyboardInteractor
import com.norletor.iqplayer.workspace.ui.KeyPressEvent
import com.norletor.iqplayer.workspace.ui.calculateCoordinatesForKeyboard

import java.util.UUID
import java.util.concurrent.Future

class KeyboardViewModel(
    private val keyboardInteractor: KeyboardInteractor,
    private val doAfterFirstKeyPress: () -> Unit,
) {
    /**
     * The zoom level is read once at construction. Later zoom changes are not seen by zoom,
     * trimHeight or the keyboard coordinates.
     */
    private val zoomLevel = keyboardInteractor.getCurrentZoomLevel()
    private lateinit var zoomedBoundingRect: AnnotationBoundingRect
    private var editTextHeightWasTrimmed = false
    private var additionalHeightTrim = 0f
    private var isFirstKeyPressEvent = true

    /**
     * Returns true for the back and undo button ids. Back also clears the selection, while undo is
     * claimed without any action here.
     */
    fun handleCCBTouches(buttonId: String): Boolean {
        if (buttonId == "button_id_back") {
            clearSelection()
            return true
        } else if (buttonId == "player_button_undo") {
            return true
        }
        return false
    }

    fun handleKeyPress(keyPressEvent: KeyPressEvent): Boolean {
        val keyboardEvent = when (keyPressEvent) {
            is KeyPressEvent.Code -> {
                // Enter and the delete keys with an attached event are re-dispatched as key-up
                // copies. Any other code, or a code without an event, is reported as unhandled.
                if (keyPressEvent.code in modifierKeyCodes && keyPressEvent.event != null) {
                    val cloned =
                        keyboardInteractor.cloneWithNewAction(keyPressEvent.event, KeyEvent.ACTION_UP)
                    keyboardInteractor.dispatchModifierKeyEvent(cloned)
                    true
                } else false
            }

            is KeyPressEvent.Character -> {
                keyboardInteractor.dispatchCharacter(keyPressEvent.char)
                true
            }

            is KeyPressEvent.Text -> {
                keyboardInteractor.dispatchTextReplacement(
                    keyPressEvent.replaceBeforeCaret,
                    keyPressEvent.replaceAfterCaret,
                    keyPressEvent.text
                )
                true
            }
        }

        // The callback runs at most once, and only after a press that was handled.
        if (keyboardEvent && isFirstKeyPressEvent) {
            isFirstKeyPressEvent = false
            doAfterFirstKeyPress.invoke()
        }
        return keyboardEvent
    }

    fun clearSelection(): Future<Void> = keyboardInteractor.clearSelection.invoke()

    fun getHiddenEditTextWidthAndHeight(boundingRect: AnnotationBoundingRect): ConstraintLayout.LayoutParams {
        zoomedBoundingRect = zoom(boundingRect)
        var params = ConstraintLayout.LayoutParams(
            (zoomedBoundingRect.right - zoomedBoundingRect.left).toInt(),
            (zoomedBoundingRect.bottom - zoomedBoundingRect.top).toInt(),
        )
        // Heights over 200 px are divided by the zoom. For example, a rectangle 150 tall at zoom 2
        // becomes 300, which is trimmed to 150 with an extra trim of 150.
        if (params.height > 200) {
            editTextHeightWasTrimmed = true
            params = trimHeight(params)
        } else {
            editTextHeightWasTrimmed = false
        }
        return params
    }

    fun getKeyboardCoordinates(editTextWidthAndHeight: ConstraintLayout.LayoutParams): PointF {
        val currentViewport = keyboardInteractor.getCurrentViewport()
        return calculateCoordinatesForKeyboard(
            zoomedBoundingRect,
            currentViewport,
            zoomLevel,
            editTextWidthAndHeight.height,
            editTextHeightWasTrimmed,
            additionalHeightTrim,
        )
    }

    fun updateAnnotationOnModification(annotationId: UUID, openPageId: UUID?) {
        keyboardInteractor.emitAnnotationChangeEvent(annotationId, openPageId)
    }

    private fun zoom(boundingRect: AnnotationBoundingRect) = AnnotationBoundingRect(
        boundingRect.left * zoomLevel,
        boundingRect.top * zoomLevel,
        boundingRect.right * zoomLevel,
        boundingRect.bottom * zoomLevel,
    )

    private fun trimHeight(params: ConstraintLayout.LayoutParams): ConstraintLayout.LayoutParams {
        // Dividing by the zoom gives a fractional height. The pixels removed are kept for the
        // keyboard position, and the new params truncate the height to an Int.
        val trimmedHeight = params.height / zoomLevel
        additionalHeightTrim = params.height - trimmedHeight
        return ConstraintLayout.LayoutParams(params.width, trimmedHeight.toInt())
    }
}
