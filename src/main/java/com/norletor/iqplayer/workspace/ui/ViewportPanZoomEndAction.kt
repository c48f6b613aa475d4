/*
 * When a viewport pan or zoom ends, converts the listener arguments into an END event within the
 * workspace UI's scope and forwards it to the workspace view model.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.IViewportChangedEventListener
import com.norletor.iqplayer.workspace.viewmodel.PanZoomEventType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

internal class ViewportPanZoomEndAction(private val ui: WorkspaceUI, private val args: IViewportChangedEventListener.Args) : (WorkspaceViewModel) -> Unit {
    override fun invoke(it: WorkspaceViewModel) = it.onViewportEvent(with(ui) { args.toEvent(PanZoomEventType.END) })
}
