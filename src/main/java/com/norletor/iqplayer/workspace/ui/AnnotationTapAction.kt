/*
 * Turns a single tap on annotations into an AnnotationClickEvent, using WorkspaceUI's toEvent
 * extension, and passes it to the workspace view model's onAnnotationClick when invoked.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.ITapGestureListener2
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

internal class AnnotationTapAction(
    private val workspaceUI: WorkspaceUI,
    private val args: ITapGestureListener2.AnnotationTappingEventArg
) : (WorkspaceViewModel) -> Unit {
    override fun invoke(it: WorkspaceViewModel) {
        it.onAnnotationClick(
            with(workspaceUI) { args.toEvent() }
        )
    }
}
