package com.norletor.iqplayer.workspace.ui

import android.graphics.PointF
import android.graphics.RectF
import com.norletor.bindings.whiteboard.AnnotationBoundingRect

const val KEYBOARD_HEIGHT = 177.3f
const val KEYBOARD_OFFSET = 25.0f
const val KEYBOARD_PADDING = 50.0f
const val LOWER_HALF_PIXEL_LIMIT = 1000.0f

/**
 * Returns the text field's top-left in view pixels. The field sits at the annotation, or is moved
 * above it when it would reach the lower region.
 */
fun calculateCoordinatesForKeyboard(
    boundingRect: AnnotationBoundingRect,
    currentViewport: RectF,
    zoomLevel: Float,
    editTextHeight: Int,
    editTextHeightWasTrimmed: Boolean,
    additionalHeightTrim: Float
): PointF {
    val yOffset = KEYBOARD_OFFSET
    // Example: height 100 gives 377.3. At y 800, 800 + 100 + 177.3 exceeds 1000, so y becomes
    // 422.7.
    var topOffsetForTextField = editTextHeight + KEYBOARD_HEIGHT + KEYBOARD_PADDING + KEYBOARD_PADDING

    // Only the viewport origin is scaled by zoomLevel; the bounding rect is used as given.
    var calculatedX: Float = (boundingRect.left - currentViewport.left * zoomLevel)
    var calculatedY: Float = (boundingRect.top - currentViewport.top * zoomLevel) + yOffset

    // Handle the case where the text field is too big to be drawn in the upper half
    if (editTextHeightWasTrimmed) {
        calculatedY += additionalHeightTrim + KEYBOARD_PADDING
        topOffsetForTextField += additionalHeightTrim + KEYBOARD_PADDING
    }

    // Choose to draw the text field either above or below the annotation based on the bounding
    // rect and the height of the text field. In order to calculate the upper coordinate
    // of the text field, first, we check if the upper height of the text field reaches the
    // lower region of the whiteboard view. If it does not, do nothing, the X: left and the Y: top of the bounding
    // rect still work whether you are in the upper or lower region of the whiteboard.
    if (calculatedY + editTextHeight + KEYBOARD_HEIGHT > LOWER_HALF_PIXEL_LIMIT) {
        // If the textfield DOES reach the lower region, we know we need to move the
        // bottom of the text field up and not the usual top
        calculatedY -= topOffsetForTextField
    }

    return PointF(calculatedX, calculatedY)
}
