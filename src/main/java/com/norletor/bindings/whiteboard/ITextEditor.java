package com.norletor.bindings.whiteboard;

import android.graphics.PointF;
import android.view.KeyEvent;

import java.util.concurrent.Future;

/** Edits the text of a text annotation as the user or the program types. */
public interface ITextEditor {
    void startEditing(IAnnotationList annotations, PointF viewPoint);
    void startNoninteractiveEditing(IAnnotationList annotations);
    void startNoninteractiveEditing(IAnnotationList annotations, TextEditorCoordinateSpace space, PointF point);
    boolean isEditing();
    void insertText(String text);
    void replaceAllText(String text);
    void handleShortcutEvent(KeyEvent event);
    void endEditing();
    /** Ends editing and leaves the edited annotation selected. */
    void endEditingAndKeepSelection();
    Future<Boolean> isEditingInProgress();
    /** Deletes the text between two points of the annotations, in the given coordinate space. */
    void deleteText(IAnnotationList annotations, TextEditorCoordinateSpace space, PointF start, PointF end);
    void addEventListener(ITextEditingEventListener listener);
    /** A typed key that makes a character. */
    void handleKeyboardEvent(KeyEvent event);
    /** Replaces the given numbers of characters before and after the caret with the text. */
    void replaceText(int beforeCaret, int afterCaret, String text);
}
