package com.norletor.iqplayer.workspace.viewmodel

/**
 * Action that does nothing, used by the canvas transforms.
 */
internal object NoOpCanvasTransformAction : () -> Unit {
    /**
     * Lets callers pass a finish callback without needing null checks.
     */
    override fun invoke() {
        // no op
    }
}
