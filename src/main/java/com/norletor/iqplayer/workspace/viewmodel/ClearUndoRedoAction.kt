package com.norletor.iqplayer.workspace.viewmodel

// Clears the undo and redo stacks in the document.
//
private object ClearUndoRedoAction {
    /**
     * As a stateless object, one instance serves every document passed in.
     */
    operator fun invoke(document: WorkspaceDocument) {
        document.clearUndoRedo()
    }
}
