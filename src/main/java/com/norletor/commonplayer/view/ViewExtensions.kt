/*
 * Helpers for Android views: they switch visibility, fade a view in or out through its property
 * animator, get its bounds in window coordinates and debounce its clicks. The fade helpers set
 * alpha and visibility together. The Boolean mappers turn a flag into a View visibility constant
 * that can be passed to a visibility setter.
 */
package com.norletor.commonplayer.view

import android.graphics.Rect
import android.os.SystemClock
import android.view.View

fun View.setVisibleOrGone(isVisible: Boolean) {
    this.apply {
        if (isVisible) setVisible()
        else setGone()
    }
}

fun View.setVisible() {
    this.visibility = View.VISIBLE
}

fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

fun View.setGone() {
    this.visibility = View.GONE
}

const val DEFAULT_FADE_TIME = 1000L

const val DEFAULT_DEBOUNCE_TIME = 1500L

fun View.fadeIn(fadeTimingMillis: Long = DEFAULT_FADE_TIME) {
    this.apply {
        // Reset to transparent first so the fade always runs from 0 even if the view was partly
        // visible. The animator takes its start alpha when alpha() is called, so the reset comes
        // before it; the view is made visible when the animation starts so the fade shows.
        this.alpha = 0F
        animate()
            .alpha(1F)
            .setDuration(fadeTimingMillis)
            .withStartAction {
                setVisible()
            }
    }
}

fun View.fadeOut(fadeTimingMillis: Long = DEFAULT_FADE_TIME) {
    this.apply {
        // Alpha is not reset here, so the fade starts from the current alpha. The view stays laid
        // out until the end action sets it GONE.
        animate()
            .alpha(0F)
            .setDuration(fadeTimingMillis)
            .withEndAction {
                setGone()
            }
    }
}

fun View.fade(isVisible: Boolean, fadeTimingMillis: Long = DEFAULT_FADE_TIME) {
    if (isVisible) this.fadeIn(fadeTimingMillis)
    else this.fadeOut(fadeTimingMillis)
}

/**
 * The window position plus the current size gives the bounds. For example, a view at (10, 20) of
 * size 100x50 gives Rect(10, 20, 110, 70).
 */
val View.rectInWindow: Rect
    get() {
        val location = IntArray(2)

        getLocationInWindow(location)
        val x = location[0]
        val y = location[1]
        return Rect(x, y, x + width, y + height)
    }

fun View.setOnClickListenerWithDebounce(debounceTime: Long = DEFAULT_DEBOUNCE_TIME, action: () -> Unit) {
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            // The time is stored only after an accepted click, and ignored clicks do not refresh
            // it. With 1500 ms, a click 1000 ms after the last accepted one is dropped and one
            // 1600 ms after it runs. Each listener keeps its own lastClickTime.
            if (SystemClock.elapsedRealtime() - lastClickTime < debounceTime) return
            else action()
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}

/**
 * This is the inverse of toVisibleOrGone: true gives GONE.
 */
fun Boolean.toGoneOrVisible(): Int = if (this) View.GONE else View.VISIBLE

fun Boolean.toInvisibleOrVisible(): Int = if (this) View.INVISIBLE else View.VISIBLE

fun Boolean.toVisibleOrGone(): Int = if (this) View.VISIBLE else View.GONE

/**
 * Java callers see this as a static visibleOrGone(boolean).
 */
@JvmName("visibleOrGone")
fun toVisibleOrGone(visible: Boolean): Int = visible.toVisibleOrGone()

fun Boolean.toVisibleOrInvisible(): Int = if (this) View.VISIBLE else View.INVISIBLE
