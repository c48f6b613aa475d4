/*
 * Picks the touch tool properties from a selection flag and the current pen set, and pushes them
 * through the workspace UI's tool changer.
 */
package com.norletor.iqplayer.workspace.ui

import com.norletor.bindings.whiteboard.tools.PanZoomProperties
import com.norletor.bindings.whiteboard.tools.SelectionProperties
import com.norletor.boardtoolid.ToolType
import com.norletor.iqplayer.penpicker.viewmodel.PenViewModel
import kotlinx.coroutines.flow.StateFlow

internal class ToolSelectionAction(private val ui: WorkspaceUI, private val pens: StateFlow<Set<PenViewModel>>) {
    // Touch uses the finger pen if one exists, otherwise pan/zoom; selection mode overrides both.
    suspend operator fun invoke(boolean: Boolean) {
        if (!boolean) {
            // The pen set is read once when the action runs, so later pen changes do not reapply
            // it. The first finger pen found wins, and its configuration is converted within the
            // UI's scope.
            pens.value.firstOrNull { model -> model.toolID.toolType == ToolType.Finger }?.let { model ->
                ui.toolChanger.switchTouchToolProperties(with(ui) { model.penConfiguration.toPenProperties() })
            } ?: ui.toolChanger.switchTouchToolProperties(PanZoomProperties.DEFAULT)
        } else {
            ui.toolChanger.switchTouchToolProperties(SelectionProperties(1))
        }
    }
}
