/*
 * Implements UndoRedoStack on top of the whiteboard document's command manager and publishes
 * whether undo and redo are possible as state flows that start out false. The flags are refreshed
 * whenever the command manager notifies its listener, and after each undo, redo or clear, which
 * queue that refresh on the whiteboard thread. Clear requests come from the workspace UI's signal
 * flow, which is collected in the given scope.
 */
package com.norletor.iqplayer.undoredo

import com.norletor.bindings.whiteboard.document.ICommandManager
import com.norletor.bindings.whiteboard.document.IDocument
import com.norletor.commonplayer.util.kotlin.launchWithStackIn
import com.norletor.iqplayer.workspace.ui.WorkspaceUI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.onEach

class CwbUndoRedoStack(
    scope: CoroutineScope,
    private val workspaceUI: WorkspaceUI,
) : UndoRedoStack {

    private val document: IDocument = workspaceUI.whiteboard.document
    private val commandManager: ICommandManager = document.commandManager

    private val _isUndoEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val isUndoEnabled: Flow<Boolean> = _isUndoEnabled

    private val _isRedoEnabled: MutableStateFlow<Boolean> = MutableStateFlow(false)
    private val isRedoEnabled: Flow<Boolean> = _isRedoEnabled


    init {
        // Refreshes the flags on every command-manager notification, not only after this class's
        // own undo, redo and clear calls.
        commandManager.addListener { updateUndoRedoStateDirectly() }
        workspaceUI.clearUndoRedoSignals
            .onEach { clear() }
            .launchWithStackIn(scope)
    }

    override fun isUndoEnabled(): Flow<Boolean> = isUndoEnabled

    override fun isRedoEnabled(): Flow<Boolean> = isRedoEnabled


    override fun undo() {
        commandManager.undo()
        dispatchToUpdateUndoRedoState()
    }

    override fun redo() {
        commandManager.redo()
        dispatchToUpdateUndoRedoState()
    }

    private fun clear() {
        commandManager.clearUndoRedoStack()
        dispatchToUpdateUndoRedoState()
    }


    private fun dispatchToUpdateUndoRedoState() {
        workspaceUI.workspaceView.executeOnWhiteboardThread {
            updateUndoRedoStateDirectly()
        }
    }

    private fun updateUndoRedoStateDirectly() {
        workspaceUI.workspaceView.executeDirectly {
            // Each query waits on get(), and a StateFlow emits nothing when the new value equals
            // the old one.
            _isUndoEnabled.value = commandManager.canUndo().get()
            _isRedoEnabled.value = commandManager.canRedo().get()
        }
    }
}
