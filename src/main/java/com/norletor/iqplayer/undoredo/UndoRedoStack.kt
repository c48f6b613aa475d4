/*
 * Contract for an undo/redo history that reports its availability as flows.
 */
package com.norletor.iqplayer.undoredo

import kotlinx.coroutines.flow.Flow

interface UndoRedoStack {
    fun isUndoEnabled(): Flow<Boolean>
    fun isRedoEnabled(): Flow<Boolean>
    fun undo()
    fun redo()
}
