/*
 * Sends a canvas transform Update event to the view model. It carries zoom and offset as Doubles
 * and a FutureTaskRunner that runs the supplied task when the event invokes it.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.ICanvasTransformChangedEventListener
import com.norletor.iqplayer.util.math.SimplePoint
import com.norletor.iqplayer.workspace.viewmodel.CanvasTransformEvent
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel
import java.util.concurrent.FutureTask

internal class CanvasTransformUpdateAction(
    private val args: ICanvasTransformChangedEventListener.Args,
    private val task: FutureTask<Void>
) : (WorkspaceViewModel) -> Unit {
    override fun invoke(
        viewModel: WorkspaceViewModel
    ) {
        // The receiver of the event decides when the task runs. Until then, any thread calling get
        // on the FutureTask stays blocked.
        viewModel.onCanvasTransformEvent(
            CanvasTransformEvent.Update(
                args.zoom.toDouble(), SimplePoint(
                    args.offset.x.toDouble(), args.offset.y.toDouble()
                ), FutureTaskRunner(task)
            )
        )
    }
}
