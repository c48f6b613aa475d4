/*
 * Forwards an adorner click to the workspace view model, first ending any text editing when a
 * keyboard UI is present.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.iqplayer.workspace.viewmodel.AdornerClickEvent
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

internal class AdornerClickAction(
    private val workspaceUI: WorkspaceUI, private val event: AdornerClickEvent
) : (WorkspaceViewModel) -> Unit {
    override fun invoke(
        listener: WorkspaceViewModel
    ) {
        // end any text editing before passing on the adorner click
        workspaceUI.keyboardUI?.let { keyboardUI ->
            workspaceUI.forcedEndTextEditing = true
            keyboardUI.hideKeyboard(clearSelection = false)
            workspaceUI.workspace.textEditor.endEditingAndKeepSelection()
        }
        listener.onAdornerClick(event)
    }
}
