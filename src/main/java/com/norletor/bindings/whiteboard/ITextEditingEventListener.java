package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

/** Told when text editing of an annotation starts and ends. */
public interface ITextEditingEventListener {
    class StartEditingArgs {
        private final PointF caretPositionInScreenCoordinate;
        private final boolean interactive;

        public StartEditingArgs(PointF caretPositionInScreenCoordinate, boolean interactive) {
            this.caretPositionInScreenCoordinate = caretPositionInScreenCoordinate;
            this.interactive = interactive;
        }

        public PointF getCaretPositionInScreenCoordinate() { return caretPositionInScreenCoordinate; }
        /** Whether the user edits (and needs a keyboard), rather than the program. */
        public boolean isInteractive() { return interactive; }
    }

    class EndEditingArgs {}

    void onStartEditing(StartEditingArgs args);
    void onEndEditing(EndEditingArgs args);
}
