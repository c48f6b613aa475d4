/*
 * Draws a filled circle that grows from the touch point of the view it serves; that view forwards
 * its onDraw, onTouchEvent and onSizeChanged calls here. A press sets the start and end radius. A
 * Handler runnable then recomputes radius from elapsed time every 10 ms until the circle reaches
 * the end radius or is cleared. radius is the shared on/off state: zero means no ripple, and
 * stopRipple, a lift, a cancel or leaving the bounds all set it so. While touchAction holds the up
 * or move value, onDraw keeps invalidating, so each frame shows the latest radius.
 */
package com.norletor.commonplayer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.norletor.commonplayer.R

class RadialRippleButtonHelper(
    private val view: View,
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) {
    private val paint = Paint()
    /**
     * Handler() binds to the looper of the thread that builds the helper, so the grow loop runs on
     * that thread.
     */
    private val handler = Handler()
    private var duration = 0f
    private var radius = 0f
    private var endRadius = 0f
    private var rippleX = 0f
    private var rippleY = 0f
    private var width = 0
    private var height = 0
    private var colour = 0
    private var rippleStartTime: Long = 0
    private var touchAction = 0

    fun onDraw(canvas: Canvas) {
        if (view.isInEditMode) {
            return
        }
        if (radius > 0) {
            canvas.drawCircle(rippleX, rippleY, radius, paint)
            // After a press, touchAction holds the up value, so redraws keep being requested while
            // the circle grows.
            if (touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_MOVE) {
                view.invalidate()
            }
        }
    }

    @Synchronized
    private fun initRipple() {
        radius = 10f
        // This is 1.5 times the largest distance from the touch point to the right, left, top or
        // bottom edge. For example, a 200x100 view touched at (50,30) gives max(150, 50, 30, 70) ×
        // 1.5 = 225.
        endRadius = (Math.max(
            Math.max(Math.max(width - rippleX, rippleX), rippleY),
            height - rippleY
        ) * 1.5).toFloat()
        rippleStartTime = System.currentTimeMillis()
    }

    @Synchronized
    fun stopRipple() {
        radius = 0f
    }

    @Synchronized
    private fun updateRipple() {
        if (radius <= 0 || radius >= endRadius) {
            return
        }
        val time = System.currentTimeMillis() - rippleStartTime
        if (duration == 0F) {
            radius = endRadius
        } else {
            // Growth is linear: a duration of 300 ms, an endRadius of 225 and 150 ms elapsed give
            // 112.5. A tick past the duration overshoots endRadius, which ends the loop.
            radius = time / duration * endRadius
        }
    }

    fun onTouchEvent(event: MotionEvent): Boolean {
        if (view.isInEditMode) {
            return false
        }
        // The coordinates are updated on every event, so the circle follows the finger.
        rippleX = event.x
        rippleY = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> if (view.isEnabled) {
                touchAction = MotionEvent.ACTION_UP
                paint.color = colour
                paint.alpha = Color.alpha(colour)
                initRipple()
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (radius > 0 && radius < endRadius) {
                            updateRipple()
                            handler.postDelayed(this, 10)
                        }
                    }
                }, 10)
                view.invalidate()
                return true
            } else {
                return false
            }
            // Leaving the view's bounds clears the ripple and makes the method return false.
            MotionEvent.ACTION_MOVE -> if (rippleX < 0 || rippleX > width || rippleY < 0 || rippleY > height) {
                touchAction = MotionEvent.ACTION_CANCEL
                stopRipple()
                view.invalidate()
            } else {
                touchAction = MotionEvent.ACTION_MOVE
                view.invalidate()
                return true
            }
            MotionEvent.ACTION_UP -> {
                stopRipple()
                view.invalidate()
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                touchAction = MotionEvent.ACTION_CANCEL
                radius = 0f
                view.invalidate()
            }
        }
        return false
    }

    init {
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        if (!view.isInEditMode) {
            val a = context.obtainStyledAttributes(
                attrs,
                R.styleable.RadialRippleEffect,
                defStyle,
                0
            )
            val defaultColour = ContextCompat.getColor(context, R.color.common_player_ripple_color)
            val defaultDuration = context.resources
                .getInteger(R.integer.common_player_ripple_duration_ms)
            try {
                duration = a.getInteger(
                    R.styleable.RadialRippleEffect_radialRippleDurationMS,
                    defaultDuration
                ).toFloat()
                colour = a.getColor(
                    R.styleable.RadialRippleEffect_radialRippleColor,
                    defaultColour
                )
            } finally {
                a.recycle()
            }
        }
    }

    fun onSizeChanged(w: Int, h: Int) {
        width = w
        height = h
    }
}
