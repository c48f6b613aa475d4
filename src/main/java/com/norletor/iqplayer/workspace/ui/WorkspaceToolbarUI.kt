/*
 * Adds a hidden marquee-selection button to the command bar at construction, then, once bound to a
 * WorkspaceViewModel, keeps the button in step with the view model and turns every command bar
 * click into a tool selection. Visibility follows isWorkspaceInteractionEnabled through a
 * debounce, and the toggled state follows isSelectionActivated. Clicks flow from commandBarHelper
 * into viewModel.selectTool.
 */
package com.norletor.iqplayer.workspace.ui

import android.view.MotionEvent

import androidx.lifecycle.LifecycleOwner

import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.iqplayer.R
import com.norletor.iqplayer.touch.adapter.PointerType
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import com.norletor.iqplayer.workspace.viewmodel.ToolSelection
import com.norletor.iqplayer.workspace.viewmodel.ToolType
import com.norletor.iqplayer.workspace.viewmodel.WorkspaceViewModel

import kotlinx.coroutines.CoroutineScope

private const val MARQUEE_BUTTON_ID = "marquee_selection"

class WorkspaceToolbarUI(

    lifecycleOwner: LifecycleOwner,
    private val commandBarHelper: CommandBarHelper,
    ) : LateBindingLifecycleUI<WorkspaceViewModel>(lifecycleOwner) {

    init {
        // Built invisible, so it only appears once the interaction flag first reports true.
        val marqueeButton = ButtonInfo.ButtonInfoBuilder(MARQUEE_BUTTON_ID)
                .withImage(R.drawable.workspace_marquee_selection)
                .withRegion(ButtonRegion.BUTTON_REGION_MIDDLE)
                .withVisible(false)
                .build()
        commandBarHelper.addButton(marqueeButton)
    }

    override fun bind(s: CoroutineScope, vm: WorkspaceViewModel) {
        super.bind(s, vm)

        viewModel.isWorkspaceInteractionEnabled.bindWithDebounce { isEnabled ->
            commandBarHelper.setButtonVisible(MARQUEE_BUTTON_ID, isEnabled)
        }

        bind(viewModel.isSelectionActivated) { isToggled ->
            commandBarHelper.setButtonToggled(MARQUEE_BUTTON_ID, isToggled)
        }

        bind(commandBarHelper.click) { event ->
            val pointerType = when(event.toolType) {
                MotionEvent.TOOL_TYPE_STYLUS -> PointerType.PEN_POINTER
                MotionEvent.TOOL_TYPE_ERASER -> PointerType.ERASER_POINTER
                MotionEvent.TOOL_TYPE_FINGER -> PointerType.FINGER_POINTER
                else -> PointerType.UNKNOWN_POINTER
            }
            // Clicks on any other button id select PAN_ZOOM_TOOL, so clicking a different button
            // leaves the selection tool.
            val toolType = when(event.buttonId) {
                MARQUEE_BUTTON_ID -> ToolType.SELECTION_TOOL
                else -> ToolType.PAN_ZOOM_TOOL
            }
            viewModel.selectTool(ToolSelection(event.pointerId, pointerType, toolType))
        }
    }

}
