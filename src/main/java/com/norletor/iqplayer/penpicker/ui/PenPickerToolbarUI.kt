/*
 * Keeps the command bar's pen-tool button and a PenPickerViewModel in step. The button is added
 * hidden when the object is built. bind then seeds the view model from the command bar's start-up
 * pens and updates a tool's stored configuration whenever its pen properties change. It removes
 * that configuration on reset and shows or hides the button from the debounced availability value.
 * Start-up pens and changed pens go through the same PenProperties-to-PenConfiguration mapper.
 */
package com.norletor.iqplayer.penpicker.ui

import androidx.lifecycle.LifecycleOwner
import com.norletor.bindings.cwbdocument.HighlighterType
import com.norletor.bindings.whiteboard.tools.PenProperties
import com.norletor.boardtoolid.ToolID
import com.norletor.commonplayer.ui.LateBindingLifecycleUI
import com.norletor.iqplayer.penpicker.viewmodel.PenConfiguration
import com.norletor.iqplayer.penpicker.viewmodel.PenPickerViewModel
import com.norletor.iqplayer.penpicker.viewmodel.PenType
import com.norletor.iqplayer.util.commandbar.CommandBarHelper
import kotlinx.coroutines.CoroutineScope

class PenPickerToolbarUI(
    lifecycleOwner: LifecycleOwner,
    private val commandBarHelper: CommandBarHelper
) : LateBindingLifecycleUI<PenPickerViewModel>(lifecycleOwner) {

    init {
        commandBarHelper.addButton("button_pen_tool")
        commandBarHelper.setButtonVisible("button_pen_tool", false)
    }

    override fun bind(s: CoroutineScope, vm: PenPickerViewModel) {
        super.bind(s, vm)

        // Each start-up pen keeps its tool ID key and only the value is converted. The default
        // thickness is set before the map is stored.
        bind(commandBarHelper.initPen) { (startUpPenConfigs, defaultThickness) ->
            val penConfigurations = startUpPenConfigs.mapValues { entry ->
                entry.value.toPenConfiguration()
            }
            viewModel.setDefaultThickness(defaultThickness)
            viewModel.putPenConfigurations(penConfigurations)
        }

        // The listener's trailing Boolean is ignored, and every change overwrites the
        // configuration stored for that tool ID.
        commandBarHelper.addChangePenListener { id: ToolID, inkProperties: PenProperties, _: Boolean ->
            setPenConfigFromPenProperties(id, inkProperties)
        }

        bind(commandBarHelper.resetPen) { penId: ToolID ->
            viewModel.removePenConfiguration(penId)
        }

        viewModel.isPenPickerAvailable.bindWithDebounce {
            commandBarHelper.setButtonVisible("button_pen_tool", it)
        }
    }

    private fun setPenConfigFromPenProperties(
        penId: ToolID,
        inkProperties: PenProperties
    ) {
        viewModel.putPenConfiguration(
            penId,
            inkProperties.toPenConfiguration()
        )
    }

    private fun PenProperties.toPenConfiguration(): PenConfiguration {
        // Any highlighter type other than None makes a highlighter. Its color comes from the
        // type's opaqueColor, not from the pen's own color.
        val isHighlighter = this.highlighterType != HighlighterType.None
        val type: PenType = if (isHighlighter) {
            PenType.HIGHLIGHTER_PEN
        } else {
            PenType.REGULAR_PEN
        }
        val color = if (isHighlighter) {
            this.highlighterType.opaqueColor
        } else {
            this.color
        }
        return PenConfiguration(
            type = type,
            color = color,
            thickness = this.thickness.toDouble(),
            behaviour = this.penBehaviour
        )
    }
}
