package com.norletor.iqplayer.lab.ui

import android.graphics.Rect
import android.webkit.WebView

import com.norletor.iqplayer.util.math.SimpleRect

private const val RESET_JS = "resetPlayer();"
private const val MUTE_JS = "mute();"
private const val UNMUTE_JS = "unmute();"
private const val PAUSE_JS = "pauseCollaborativeActivity();"
private const val STOP_JS = "forceStopCollaborativeActivity();"
private const val IS_GAMIFICATION_SUPPORTED_JS = "isGamificationSupported();"
private const val SHOW_GAMIFICATION_JS = "showGamification();"
private const val HIDE_GAMIFICATION_JS = "hideGamification();"
private const val SHOW_COLLABORATION_JS = "showCollaboration();"
private const val HIDE_COLLABORATION_JS = "hideCollaboration();"
/**
 * The arguments are inserted as-is, so each must already be valid JavaScript text.
 */
private const val RESOLVE_PROMISE_FORMAT_JS = "resolvePromise(%s,%s,%s);"

/**
 * toInt() drops fractions, so 10.7 becomes 10.
 */
private fun SimpleRect.toRect(): Rect {
    return Rect(
        this.left.toInt(),
        this.top.toInt(),
        this.right.toInt(),
        this.bottom.toInt()
    )
}

/**
 * Mutes the page while it is hidden. The null callback discards the script result.
 */
private fun WebView.enableSoundWhenVisible(isVisible: Boolean) {
    if(isVisible)
        evaluateJavascript(UNMUTE_JS, null)
    else
        evaluateJavascript(MUTE_JS, null)
}
