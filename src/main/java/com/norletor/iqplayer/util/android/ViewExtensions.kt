/*
 * View helpers that switch between visible and gone, measure a view's bounds in window
 * coordinates, and fade a view in or out over one second by default.
 */
package com.norletor.iqplayer.util.android

import android.graphics.Rect
import android.view.View

const val DEFAULT_FADE_TIME: Long = 1_000

fun View.setVisibleOrGone(isVisible: Boolean) {
    when {
        isVisible -> setVisible()
        else      -> setGone()
    }
}

fun View.setVisible(): Unit = setVisibility(View.VISIBLE)

fun View.setGone(): Unit = setVisibility(View.GONE)

/**
 * Bounds run from the window position to that position plus the view's size, e.g. a 100x50 view at
 * (10, 20) gives Rect(10, 20, 110, 70).
 */
val View.rectInWindow: Rect
    get() = IntArray(2).let {
        getLocationInWindow(it)
        val (x, y) = it[0] to it[1]
        Rect(x, y, getWidth() + x, getHeight() + y)
    }

fun View.fadeIn(fadeTimingMillis: Long = DEFAULT_FADE_TIME) {
    // Alpha is reset to 0 at the start, so the fade always begins fully transparent.
    animate().alpha(1f).setDuration(fadeTimingMillis).withStartAction {
        alpha = 0f
        setVisible()
    }
}

fun View.fadeOut(fadeTimingMillis: Long = DEFAULT_FADE_TIME) {
    // The view is made gone only once the fade ends, so it stays visible while fading.
    animate().alpha(0f).setDuration(fadeTimingMillis).withEndAction {
        setGone()
    }
}
