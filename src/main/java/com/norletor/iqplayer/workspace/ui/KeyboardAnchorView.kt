/*
 * A hidden EditText that only receives the soft keyboard's input and turns it into KeyPressEvent
 * values for keyboardListener. When constructed, it adds itself as the first child of the
 * activity's root view. showKeyboardAtLocation moves and resizes it before it focuses the field
 * and shows the soft input, and hideKeyboard reverses this. Key presses go to the listener first.
 * Text changes are translated differently for Japanese and Korean input method subtypes, which
 * report composed text and deletions as text edits.
 */
package com.norletor.iqplayer.workspace.ui

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.norletor.iqplayer.databinding.WhiteboardActivityBinding
import timber.log.Timber

class KeyboardAnchorView @JvmOverloads constructor(
    activityBinding: WhiteboardActivityBinding,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatEditText(activityBinding.root.context, attrs, defStyleAttr) {

    private val rootContext = activityBinding.root.context
    private val inputMethodManager = rootContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Returning true means the event was consumed, and onKeyDown then skips the default handling.
     */
    var keyboardListener: ((KeyPressEvent) -> Boolean)? = null

    private val locale: String
        get() = inputMethodManager.currentInputMethodSubtype?.locale ?: ""

    private val isJapaneseOrKorean: Boolean
        get() = (locale == "ja_JP") || (locale == "ko_KR")

    init {
        visibility = View.GONE
        isFocusable = true
        isFocusableInTouchMode = true
        setText("")

        // Index 0 puts it first among the root's children, so it is drawn beneath its siblings.
        activityBinding.root.addView(this, 0)
    }

    fun showKeyboard() {
        visibility = View.VISIBLE
        requestFocus()
        inputMethodManager.showSoftInput(this, 0)
    }

    fun hideKeyboard() {
        visibility = View.GONE
        clearFocus()
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    private fun updateKeyboardLocation(newLayoutParams: ConstraintLayout.LayoutParams, newX: Float, newY: Float) {
        Timber.d("Updating hidden EditText location to: { \"x\": $newX, \"y\": $newY } ")
        layoutParams = newLayoutParams
        x = newX
        y = newY
    }

    fun showKeyboardAtLocation(newLayoutParams: ConstraintLayout.LayoutParams, newX: Float, newY: Float) {
        updateKeyboardLocation(newLayoutParams, newX, newY)
        showKeyboard()
    }

    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {
        // A missing listener counts as not consumed, and the event falls through to super.
        val keyPropagated = keyboardListener?.invoke(KeyPressEvent.Code(keyCode, keyEvent)) == true
        return if (keyPropagated) {
            // Escape closes the keyboard only when the listener consumed it.
            if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                hideKeyboard()
            }
            true
        } else {
            super.onKeyDown(keyCode, keyEvent)
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        // Skips changes such as the empty setText in init, where nothing was removed and nothing
        // remains.
        if ((text.isNullOrEmpty() && before == 0)) {
            // Nothing was removed and no text is left
            return
        }

        if (count == 0) {
            // Text was deleted with a Japanese or Korean keyboard: report it as a delete key press
            if (isJapaneseOrKorean && text.isNullOrEmpty() && before > 0) {
                invokeDeleteKeyEvent()
            }
        }

        if (count > 0) {
            if (isJapaneseOrKorean) {
                // Reports only the newly inserted span: with start 2, count 3 and before 1, it
                // sends characters 2 to 4, asking the listener to replace 1 character before the
                // caret.
                val lastNChars = text!!.subSequence(start, start + count).toString()
                keyboardListener?.invoke(KeyPressEvent.Text(lastNChars, before, 0))
            } else {
                // Only the last character of the whole field is reported, wherever the change
                // happened.
                val lastCharacter = text!![text.length-1]
                keyboardListener?.invoke(KeyPressEvent.Character(lastCharacter))
            }
        }
    }

    private fun invokeDeleteKeyEvent() {
        // A synthetic DEL key-down event with zero times and device id -1, which is
        // KeyCharacterMap.VIRTUAL_KEYBOARD.
        val keyEvent = KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, -1, 0, 0, 0)
        keyboardListener?.invoke(KeyPressEvent.Code(KeyEvent.KEYCODE_DEL, keyEvent))
    }
}
