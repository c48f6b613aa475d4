/*
 * Implements ZOrderStack by passing bring-to-front and send-to-back requests for the selected
 * annotations to the workspace, which it fetches again from the supplier on each call.
 */
package com.norletor.iqplayer.workspace.interactor

import com.norletor.bindings.whiteboard.IWorkspace
import com.norletor.bindings.whiteboard.ZOrderManipulationOption
import com.norletor.iqplayer.workspace.domain.ZOrderStack

class CwbZOrderStack(private val workspace: () -> IWorkspace) : ZOrderStack {
    override fun bringToFront() {
        workspace().changeSelectedAnnotationZOrder(ZOrderManipulationOption.BringToFront)
    }

    override fun sendToBack() {
        workspace().changeSelectedAnnotationZOrder(ZOrderManipulationOption.SendToBack)
    }
}
