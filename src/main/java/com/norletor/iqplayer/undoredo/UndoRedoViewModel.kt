/*
 * Builds the undo and redo enabled flows, each combined with isUndoRedoAvailable, and forwards
 * undo and redo calls to the interactor.
 */
package com.norletor.iqplayer.undoredo

import com.norletor.commonplayer.util.kotlin.and
import kotlinx.coroutines.flow.Flow

/**
 * All undo redo use cases are managed here.
 */
class UndoRedoViewModel(
    private val undoRedoInteractor: UndoRedoInteractor,
    val isUndoRedoAvailable: Flow<Boolean>,
    private val dismissAnnotationAdornerDropdown: () -> Unit
    ) {

    val isUndoEnabled: Flow<Boolean> = undoRedoInteractor.isUndoEnabled().and(isUndoRedoAvailable)
    val isRedoEnabled: Flow<Boolean> = undoRedoInteractor.isRedoEnabled().and(isUndoRedoAvailable)

    fun undo(){
        undoRedoInteractor.undo()
    }

    fun redo(){
        // Redo closes the annotation adorner dropdown before calling the interactor; undo does
        // not.
        dismissAnnotationAdornerDropdown()
        undoRedoInteractor.redo()
    }
}
