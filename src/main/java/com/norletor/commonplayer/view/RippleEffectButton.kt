/*
 * A button that draws its own centred text and then draws the radial ripple from
 * RadialRippleButtonHelper over it. Touches, size changes and visibility changes are passed to
 * that helper.
 */
package com.norletor.commonplayer.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton

/**
 * A button with a Radial Ripple Effect.
 *
 */
class RippleEffectButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {
    private val rippleHelper: RadialRippleButtonHelper
    /**
     * super.onDraw is not called, so drawText supplies the label.
     */
    override fun onDraw(canvas: Canvas) {
        drawText(canvas)
        rippleHelper.onDraw(canvas)
    }

    private fun drawText(canvas: Canvas) {
        val text = text
        val paint = paint
        if (text != null && paint != null) {
            paint.textAlign = Paint.Align.CENTER
            paint.color = textColors.getColorForState(drawableState, 0)
            // The view's own size: a software canvas (a whole-window screenshot) is the window's.
            val xPos = width / 2.0f
            // Subtracting the mean of descent and ascent centres the glyphs: a height of 100,
            // ascent of -30 and descent of 10 give a baseline of 60.
            val yPos = height / 2.0f - (paint.descent() + paint.ascent()) / 2.0f
            canvas.drawText(text, 0, text.length, xPos, yPos, paint)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The helper sees every event before normal dispatch, and its return value is ignored, so
        // clicks work as usual.
        rippleHelper.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        rippleHelper.onSizeChanged(w, h)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // A hidden button drops any ripple in progress.
        if (visibility != VISIBLE) {
            rippleHelper.stopRipple()
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    init {
        rippleHelper = RadialRippleButtonHelper(this, context, attrs, defStyleAttr)
    }
}
