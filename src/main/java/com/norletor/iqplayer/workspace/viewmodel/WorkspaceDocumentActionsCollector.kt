/*
 * Keeps one helper for each page id in every emitted list: helpers for new ids are created and
 * started, helpers for ids no longer listed are finished, and the map in the shared reference is
 * swapped for an updated one. Then the helper for the first id becomes the only open one, after
 * the previously open helper is cleared.
 */
package com.norletor.iqplayer.workspace.viewmodel

import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector

internal class WorkspaceDocumentActionsCollector(
    private var helpersByPageId: Ref.ObjectRef<Map<UUID, WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper>>,
    private var lastOpenedHelper: Ref.ObjectRef<WorkspaceViewModel.WorkspaceDocumentActionsForPageHelper?>,
    private var viewModel: WorkspaceViewModel,
    private var channelScope: ProducerScope<(WorkspaceDocument) -> Unit>
) : FlowCollector<List<UUID>> {

    override suspend fun emit(value: List<UUID>) {
        val pagesToAdd = value - helpersByPageId.element.keys
        val newHelpers = pagesToAdd.associateWith { pid ->
            viewModel.WorkspaceDocumentActionsForPageHelper(pid, channelScope)
        }

        val pagesToRemove = helpersByPageId.element.keys - value
        val oldHelpers = helpersByPageId.element.filter { it.key in pagesToRemove }

        oldHelpers.forEach { it.value.finishAndRemove() }
        newHelpers.forEach { it.value.start() }

        // Assigning a new map leaves any earlier map obtained from this reference unchanged.
        helpersByPageId.element = helpersByPageId.element - oldHelpers.keys + newHelpers

        // Only the helper of the first page in the list is marked as open.
        lastOpenedHelper.element?.setNotOpen()
        if (value.isNotEmpty()) {
            val lastFirstPageId = value[0]
            val helper = helpersByPageId.element[lastFirstPageId]
            helper?.setOpen()
            lastOpenedHelper.element = helper
        }

    }

}
