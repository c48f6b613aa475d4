/*
 * Enter, backspace and forward delete are the codes that handleKeyPress re-dispatches as key-up
 * events.
 */
package com.norletor.iqplayer.workspace.viewmodel

import android.view.KeyEvent

internal val modifierKeyCodes =
    listOf(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_FORWARD_DEL)
