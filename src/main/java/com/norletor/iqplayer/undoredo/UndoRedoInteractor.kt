/*
 * Forwards undo and redo to an UndoRedoStack and exposes its two enabled flows, which are fetched
 * once at construction so every caller gets the same flow instances.
 */
package com.norletor.iqplayer.undoredo

import kotlinx.coroutines.flow.Flow

class UndoRedoInteractor(
    private val undoRedoStack: UndoRedoStack,
) {
    private val isUndoEnabled: Flow<Boolean> = undoRedoStack.isUndoEnabled()
    private val isRedoEnabled: Flow<Boolean> = undoRedoStack.isRedoEnabled()

    fun isUndoEnabled(): Flow<Boolean> = isUndoEnabled
    fun isRedoEnabled(): Flow<Boolean> = isRedoEnabled
    fun undo() = undoRedoStack.undo()
    fun redo() = undoRedoStack.redo()
}
