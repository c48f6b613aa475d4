/*
 * Keeps three command-bar buttons in step with the lab view model and sends their clicks back. The
 * buttons are registered hidden at construction. Once bind supplies a view model, flows from the
 * view model decide whether each button is visible or toggled. A single click stream drives both
 * popups: a click on a button's own id flips its popup, and a click on any other button closes it.
 * The gamification popup is switched through the view model, while the collaboration popup is
 * switched directly through LabUI.
 */
package com.norletor.iqplayer.lab.ui

import androidx.lifecycle.LifecycleOwner

import com.norletor.commoncommandbar.buttons.enums.ButtonState
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.iqplayer.lab.viewmodel.LabViewModel
import com.norletor.iqplayer.util.commandbar.CommandBarHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filter

private const val BUTTON_ID_GAME_ELEMENTS = "button_game_elements"
private const val BUTTON_ID_RESET = "button_activity_restart"
private const val BUTTON_ID_COLLABORATION = "button_activity_settings_panel"

internal class LabToolbarUI(
    lifecycleOwner: LifecycleOwner,
    private val labUI: LabUI,
    private val commandBarHelper: CommandBarHelper
) : LateBindingLifecycleUI<LabViewModel>(
    lifecycleOwner,
) {
    /**
     * Registers each button as soon as the object exists, but keeps it hidden until a view model
     * flow reports that the button should be shown.
     */
    init {
        commandBarHelper.addButton(BUTTON_ID_GAME_ELEMENTS)
        commandBarHelper.setButtonVisible(BUTTON_ID_GAME_ELEMENTS, false)

        commandBarHelper.addButton(BUTTON_ID_RESET)
        commandBarHelper.setButtonVisible(BUTTON_ID_RESET, false)

        commandBarHelper.addButton(BUTTON_ID_COLLABORATION)
        commandBarHelper.setButtonVisible(BUTTON_ID_COLLABORATION, false)
    }

    /**
     * The setup methods read viewModel, so they run only after super.bind has received the view
     * model.
     */
    override fun bind(s: CoroutineScope, vm: LabViewModel) {
        super.bind(s, vm)

        setupGameElementsButton()
        setupResetButton()
        setupCollaborationButton()
    }


    private fun setupGameElementsButton() {
        bind(viewModel.showGamification) { visible ->
            commandBarHelper.setButtonVisible(BUTTON_ID_GAME_ELEMENTS, visible)
        }
        bind(viewModel.isGamificationPopupVisible) { visible ->
            commandBarHelper.setButtonToggled(BUTTON_ID_GAME_ELEMENTS, visible)
        }
        // Clicking any other button hides the popup
        bind(commandBarHelper.click) {
            if (it.buttonId != BUTTON_ID_GAME_ELEMENTS) {
                viewModel.setGamificationPopupVisible(false)
            } else {
                // The toggle state carried by the click decides the new visibility. A TOGGLED
                // button hides the popup, and an untoggled one shows it.
                val toggled = it.state == ButtonState.BUTTON_STATE_TOGGLED
                viewModel.setGamificationPopupVisible(!toggled)
            }
        }
    }

    private fun setupResetButton() {
        bind(viewModel.isResetEnabled) { enabled ->
            commandBarHelper.setButtonVisible(BUTTON_ID_RESET, enabled)
        }
        // Only clicks whose id is the reset button trigger a reset. Every other click is dropped
        // before it reaches viewModel.reset.
        bind(commandBarHelper.click.filter { it.buttonId == BUTTON_ID_RESET }) {
            viewModel.reset()
        }
    }

    private fun setupCollaborationButton() {
        bind(viewModel.isCollaborationEnabled) { enabled ->
            commandBarHelper.setButtonVisible(BUTTON_ID_COLLABORATION, enabled)
        }
        bind(viewModel.isCollaborationPopupVisible) { visible ->
            commandBarHelper.setButtonToggled(BUTTON_ID_COLLABORATION, visible)
        }
        // Clicking any other button hides the popup
        bind(commandBarHelper.click) {
            // The toggle state is not set here. It follows isCollaborationPopupVisible, which the
            // page updates through LabUI's onCollaborationVisibilityChanged after it has shown or
            // hidden the popup.
            if (it.buttonId != BUTTON_ID_COLLABORATION) {
                labUI.setupCollaborationPopupVisibility(false)
            } else {
                val toggled = it.state == ButtonState.BUTTON_STATE_TOGGLED
                labUI.setupCollaborationPopupVisibility(!toggled)
            }
        }
    }
}
