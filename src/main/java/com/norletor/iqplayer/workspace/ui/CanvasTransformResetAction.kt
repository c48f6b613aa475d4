package com.norletor.iqplayer.workspace.ui

/**
 * A singleton callback that has no effect each time it is invoked.
 */
internal object CanvasTransformResetAction : () -> Unit {
    override fun invoke() {
        // intentionally does nothing
    }
}
