/*
 * The start counterpart of the end action: converts the viewport arguments into a START pan or
 * zoom event through the workspace UI and forwards it to the workspace view model.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.IViewportChangedEventListener
import com.norletor.iqplayer.workspace.viewmodel.PanZoomEventType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

internal class ViewportPanZoomStartAction(private val ui: WorkspaceUI, private val args: IViewportChangedEventListener.Args) : (WorkspaceViewModel) -> Unit {
    override fun invoke(it: WorkspaceViewModel) = it.onViewportEvent(with(ui) { args.toEvent(PanZoomEventType.START) })
}
