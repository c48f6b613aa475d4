/*
 * Converts canvas transform arguments into a Reset event for the view model, widening zoom and
 * offset coordinates to Double.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.workspace.viewmodel.CanvasTransformEvent
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

internal class CanvasTransformResetAction(private val args: ICanvasTransformChangedEventListener.Args) : (WorkspaceViewModel) -> Unit {
    /**
     * The trailing empty lambda is a no-op callback. The update action passes a task runner
     * instead.
     */
    override operator fun invoke(it: WorkspaceViewModel) = it.onCanvasTransformEvent(CanvasTransformEvent.Reset(
        args.zoom.toDouble(),
        args.offset.let { p -> SimplePoint(p.x.toDouble(), p.y.toDouble()) }
    ) {})
}
