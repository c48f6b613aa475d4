package com.norletor.bindings.whiteboard.document;

import java.util.concurrent.Future;

/** The document's undo and redo steps. */
public interface ICommandManager {
    interface Listener {
        /** The undo or redo steps changed. */
        void onChanged();
    }

    void addListener(Listener listener);
    Future<Boolean> undo();
    Future<Boolean> redo();
    Future<Boolean> canUndo();
    Future<Boolean> canRedo();
    void clearUndoRedoStack();
}
