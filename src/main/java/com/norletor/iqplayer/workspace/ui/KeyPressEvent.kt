/*
 * Keyboard input passed to listeners: one character, replacement text, or a raw key code.
 */
package com.norletor.iqplayer.workspace.ui

import android.view.KeyEvent

sealed interface KeyPressEvent {
    data class Character(val char: Char) : KeyPressEvent
    data class Text(val text: String, val replaceBeforeCaret: Int = 0, val replaceAfterCaret: Int = -1) : KeyPressEvent
    data class Code(val code: Int, val event: KeyEvent?) : KeyPressEvent
}
