/*
 * A view that reports each initial touch on it through a flow and never consumes the touch.
 */
package com.norletor.iqplayer.util.android

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.View
import com.norletor.commonplayer.util.kotlin.mutablePublishFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class InterceptView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val _touch: MutableSharedFlow<Unit> = mutablePublishFlow<Unit>()
    val touch: Flow<Unit> = _touch

    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (e?.action == ACTION_DOWN) {
            // tryEmit doesn't suspend, so it can be called from this non-suspending touch handler.
            _touch.tryEmit(Unit)
        }

        // Returning false means later events of the gesture are not sent here, and the touch
        // passes to the views below.
        return false
    }
}
