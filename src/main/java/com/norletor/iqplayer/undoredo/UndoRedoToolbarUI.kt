/*
 * Adds an undo button to the shared command bar and uses a popup view as the redo control, keeping
 * both in step with the undo/redo flows once a view model facade is bound. Construction registers
 * the button and the popup's click listener. bind then wires the enabled, visible and click
 * streams. A click on the undo button first moves and sizes the popup to match the button, then
 * calls undo. A click on the popup calls redo.
 */
package com.norletor.iqplayer.undoredo

import androidx.lifecycle.LifecycleOwner
import com.norletor.commoncommandbar.buttons.ButtonChangeEvent
import com.norletor.commoncommandbar.buttons.ButtonInfo
import com.norletor.commoncommandbar.buttons.enums.ButtonRegion
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.commonplayer.view.toVisibleOrGone
import com.norletor.iqplayer.R
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter

class UndoRedoToolbarUI(
    lifecycleOwner: LifecycleOwner,
    activityBinding: WhiteboardActivityBinding,
    private val commandBarHelper: CommandBarHelper,
    ) : LateBindingLifecycleUI<UndoRedoToolbarUI.ViewModelFacade>(lifecycleOwner) {

    private val undoRedoGuideline = activityBinding.undoRedoGuideline
    private val undoRedoPopup = activityBinding.undoRedoPopup

    init {
        addUndoRedoButton()
        // The popup next to the undo button acts as the redo button
        undoRedoPopup.setOnClickListener {
            // The listener is set in init, before any bind, so the safe call makes clicks before
            // binding do nothing.
            nullableViewModel?.undoRedo?.redo()
        }
    }

    override fun bind(s: CoroutineScope, vm: ViewModelFacade) {
        // Runs before the helpers below, which all read viewModel.
        super.bind(s, vm)
        bindToUndoRedoEnabled()
        bindToUndoRedoVisible()
        bindToUndoRedoClicks()
    }

    /**
     * The button starts hidden and disabled; the bindings below switch it on once the flows emit.
     */
    private fun addUndoRedoButton() = commandBarHelper.addButton(ButtonInfo.ButtonInfoBuilder(CCB_BUTTON_ID_UNDO)
        .withImage(R.drawable.undo_redo_toolbar_undo_normal)
        .withVisible(false)
        .withEnabled(false)
        .withColorFilterEnabled(true)
        .withRegion(ButtonRegion.BUTTON_REGION_MIDDLE)
        .build())

    private fun bindToUndoRedoEnabled(){
        viewModel.undoRedo.isUndoEnabled.bindWithDebounce {
            commandBarHelper.setButtonEnabled(CCB_BUTTON_ID_UNDO, it)
        }
        // Redo has no command-bar button, so its enabled state shows as the popup being visible or
        // gone.
        viewModel.undoRedo.isRedoEnabled.bindWithDebounce {
            undoRedoPopup.visibility = it.toVisibleOrGone()
        }
    }

    private fun bindToUndoRedoVisible(){
        combine(viewModel.undoRedo.isUndoRedoAvailable, viewModel.supportsUndoRedo) { available, supported ->
            available && supported
        }.bindWithDebounce {
            // Visibility follows both availability and support, updating when either emits.
            commandBarHelper.setButtonVisible(CCB_BUTTON_ID_UNDO, it)
        }
    }

    private fun bindToUndoRedoClicks(){
        commandBarHelper.click.filter { it.buttonId == CCB_BUTTON_ID_UNDO }.bind {
            // Runs before undo so the popup already sits over the button if redo becomes enabled.
            updateRedoLocation(it)
            viewModel.undoRedo.undo()
        }
    }

    private fun updateRedoLocation(buttonChangeEvent: ButtonChangeEvent) {
        // The popup is pinned at the button's top edge and copies its size; a rect spanning top
        // 100 to bottom 148 gives a height of 48.
        undoRedoGuideline.setGuidelineBegin(buttonChangeEvent.rect.top)
        val layoutParams = undoRedoPopup.layoutParams
        layoutParams.width = buttonChangeEvent.rect.width()
        layoutParams.height = buttonChangeEvent.rect.height()
        // Reassigning layoutParams makes the view apply the changed width and height.
        undoRedoPopup.layoutParams = layoutParams
    }

    data class ViewModelFacade(
        val supportsUndoRedo: Flow<Boolean>,
        val undoRedo: UndoRedoViewModel,
    )
}
