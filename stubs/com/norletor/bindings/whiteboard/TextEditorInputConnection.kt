// A stand-in for the native whiteboard engine's text input connection, which can't be had here: text
// the keyboard commits goes to the workspace's text editor.
package com.norletor.bindings.whiteboard

import android.view.inputmethod.BaseInputConnection

class TextEditorInputConnection(private val view: WorkspaceView) : BaseInputConnection(view, false) {
    private var textEditor: ITextEditor? = null

    fun setTextEditor(editor: ITextEditor?) {
        textEditor = editor
    }

    override fun commitText(text: CharSequence, newCursorPosition: Int): Boolean {
        val editor = textEditor ?: return false
        editor.insertText(text.toString())
        return true
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        val editor = textEditor ?: return false
        editor.replaceText(beforeLength, afterLength, "")
        return true
    }
}
