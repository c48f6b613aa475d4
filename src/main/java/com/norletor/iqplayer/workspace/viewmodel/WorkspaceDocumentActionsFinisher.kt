/*
 * When actions end, calls finishFinally on every helper in the map reference it is given, then
 * notifies the view model through onDocumentActionsFinally.
 */
package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID
import kotlin.jvm.internal.Ref

internal class WorkspaceDocumentActionsFinisher(
    private var helpersByPageId: Ref.ObjectRef<Map<UUID, WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper>>,
    private var viewModel: WorkspaceViewModel
) {

    suspend fun finish() {
        helpersByPageId.element.forEach { (_, helper) -> helper.finishFinally() }
        viewModel.onDocumentActionsFinally()
    }

}
