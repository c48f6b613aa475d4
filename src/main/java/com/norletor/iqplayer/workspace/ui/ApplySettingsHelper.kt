package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.settings.IApplySettings
import com.norletor.bindings.whiteboard.settings.SettingsCode

/**
 * A helper to apply settings on the whiteboard, throwing when a setting fails to apply.
 */
class ApplySettingsHelper(private val applySettings: IApplySettings) {

    fun configureWhiteboardPreInitializationSettings() {
    }

    /**
     * Settings are applied in this order and stop at the first failure with a RuntimeException.
     * Settings applied before the failure stay applied, because nothing rolls them back.
     */
    fun applyOrThrowSettings() {
        // DESCRIPTION: This property is used to enable or disable manipulate unselected annotations mode
        // ======================================================================
        // DESIRED VALUE: 1
        //
        applyOrThrow("ENABLE_MANIPULATE_UNSELECTED_ANNOTATIONS_MODE", 1)

        // DESCRIPTION: This property is used to enable or disable single tap annotation interaction
        // ======================================================================
        // DESIRED VALUE: 1
        //
        applyOrThrow("ENABLE_SINGLE_TAP_ANNOTATION", 1)

        // DESCRIPTION: This property is used to enable or disable double tap annotation interaction
        // ======================================================================
        // DESIRED VALUE: 1
        //
        applyOrThrow("ENABLE_DOUBLE_TAP_ANNOTATION", 1)

        // DESCRIPTION: This property is used to set support of highlighter tool
        // ======================================================================
        // DESIRED VALUE: 1
        //
        applyOrThrow("ENABLE_HW_HIGHLIGHTER_TOOL_SUPPORT", 1)

        // DESCRIPTION: This property is used to set fit text to bound heuristic(Simple Caps none) between "Simple", "Caps", "None"
        // ======================================================================
        // DESIRED VALUE: "Simple"
        //
        applyOrThrow("TEXT_RENDERING_FIT_TEXT_TO_BOUND_HEURISTIC", "Simple")

        // DESCRIPTION: This property is used to enable pan and zoom when zoomed out completely
        // ======================================================================
        // DESIRED VALUE: 1
        //
        applyOrThrow("ENABLE_PAN_AND_ZOOM_WHEN_ZOOMED_OUT_COMPLETELY", 1)

        // DESCRIPTION: This property is used to disable rendering group annotations to the HW surface
        // ======================================================================
        // DESIRED VALUE: 0
        //
        applyOrThrow("ENABLE_RENDER_GROUP_ANNO_TO_HW_SURFACE", 0)

        // DESCRIPTION: This property is used to set moving tolerance for eraser
        // ======================================================================
        // DESIRED VALUE: 1
        //
        applyOrThrow("ERASER_MOVING_TOLERANCE", 1)

        // DESCRIPTION: This property is used to set tip moving tolerance for eraser
        // ======================================================================
        // DESIRED VALUE: 0
        //
        applyOrThrow("ERASER_TIP_MOVING_TOLERANCE", 0)

        // DESCRIPTION: This property is used to set fist moving tolerance for eraser
        // ======================================================================
        // DESIRED VALUE: 60
        //
        applyOrThrow("ERASER_FIST_MOVING_TOLERANCE", 60)

        // DESCRIPTION: This property is used to set palm moving tolerance for eraser
        // ======================================================================
        // DESIRED VALUE: 110
        //
        applyOrThrow("ERASER_PALM_MOVING_TOLERANCE", 110)

        // DESCRIPTION: This property is used to set PZ While Ink and Erasing blocked
        // ======================================================================
        // DESIRED VALUE: 0
        //
        applyOrThrow("ENABLE_PANNING_WHILE_INKING_OR_ERASING", 0)

        // DESCRIPTION: This sets the elapsed time to unblock canvas panning and zooming after inking or erasing, in milliseconds
        // ======================================================================
        // DESIRED VALUE: 500
        applyOrThrow(
            "ELAPSE_TIME_TO_UNBLOCK_CANVAS_PANNING_ZOOMING_AFTER_INKING_OR_ERASING_MS",
            500
        )

        // DESCRIPTION: This property is used to enable multi-touch inking
        // ======================================================================
        // DESIRED VALUE: 1
        //
        applyOrThrow("ENABLE_MULTITOUCH_INKING", 1)
        // DESCRIPTION: This property is used to enable support of block tool
        // ======================================================================
        applyOrThrow("ENABLE_HW_BLOCK_TOOL_SUPPORT", 1)
    }

    /**
     * The requested integer is also passed on, so a failure message shows it.
     */
    private fun applyOrThrow(property: String, expectedValue: Int) {
        throwIfSettingsCodeNotSuccessful(
            applySettings.applySetting(property, expectedValue),
            property,
            expectedValue
        )
    }

    /**
     * The string value is not forwarded to the check. The -1 marks the call as a string setting
     * for the failure message.
     */
    private fun applyOrThrow(property: String, expectedValue: String) {
        throwIfSettingsCodeNotSuccessful(
            applySettings.applySetting(property, expectedValue),
            property,
            -1
        )
    }

    /**
     * Any code other than Successful counts as failure. The exception is not caught here, so it
     * propagates to the caller of applyOrThrowSettings.
     */
    private fun throwIfSettingsCodeNotSuccessful(code: SettingsCode, property: String, expectedValue: Int) {
        if (code != SettingsCode.Successful) {
            // The only string setting applied here is "Simple", so -1 prints that.
            val value = if (expectedValue == -1) "Simple" else expectedValue.toString()
            throw RuntimeException("Failure to apply $property with value \"$value\"")
        }
    }
}
