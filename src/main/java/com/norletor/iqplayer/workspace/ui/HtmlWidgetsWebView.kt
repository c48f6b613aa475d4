/*
 * A WebView that remembers the scroll position and zoom scale it was asked for and, while attached
 * to a window, checks every 100 ms whether the reported values still match, re-applying them if
 * not. Programmatic calls (scrollTo, setInitialScale, zoomBy) set the expected values, while
 * onScrollChanged and the externally called onScaleChanged record the actual ones. Every scroll
 * goes through scrollWithAdjustment, which alternates a one-pixel offset. Scrolling of any kind is
 * blocked unless isScrollEnabled is set, and touch events are offered to touchListener first.
 */
package com.norletor.iqplayer.workspace.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import com.norletor.commonplayer.util.kotlin.launchWithStack
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToInt

class HtmlWidgetsWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * While false, scrollTo, computeScroll and overScrollBy all return early, so neither
     * programmatic calls nor drags and flings move the content.
     */
    var isScrollEnabled = false

    /**
     * Target position from the last accepted scrollTo; the polling loop restores it on drift.
     */
    private var expectedScrollX = 0
    private var expectedScrollY = 0
    private var expectedScale = 1.0

    /**
     * Last reported position, with the one-pixel adjustment removed so it is comparable to the
     * expected values.
     */
    private var actualScrollX = 0
    private var actualScrollY = 0
    /**
     * Only changes when onScaleChanged is called from outside; until then it stays 1.0.
     */
    private var actualScale = 1.0

    /**
     * Always 0 or 1; it flips on each scrollWithAdjustment call.
     */
    private var adjustment = 0

    private var fixIfInconsistentJob: Job? = null

    private val scope = MainScope()

    internal var touchListener: ((MotionEvent) -> OnTouchResult)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs on the main thread through MainScope and repeats until the job is cancelled in
        // onDetachedFromWindow.
        fixIfInconsistentJob = scope.launchWithStack {
            while (true) {
                delay(100)
                fixIfInconsistent()
            }
        }
    }

    override fun onDetachedFromWindow() {
        fixIfInconsistentJob?.cancel()
        super.onDetachedFromWindow()
    }

    private fun fixIfInconsistent() {
        if (isInconsistent()) {
            // The platform takes a percentage, so an expected scale of 1.25 is passed as 125.
            super.setInitialScale((expectedScale * 100).roundToInt())
            scrollWithAdjustment()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no listener set, the event gets the default WebView handling.
        return when (touchListener?.invoke(event) ?: OnTouchSuper) {
            OnTouchIgnore -> false
            OnTouchHandled -> true
            OnTouchSuper -> super.onTouchEvent(event)
        }
    }

    fun setInitialScale(scale: Double) {
        expectedScale = scale
        // Same percentage conversion, for example 0.5 becomes 50.
        super.setInitialScale((scale * 100).roundToInt())
    }

    fun zoomBy(zoomFactor: Double) {
        // Factors multiply: from 1.0, zoomBy(2.0) then zoomBy(0.5) leaves the expected scale at
        // 1.0.
        expectedScale *= zoomFactor
        super.zoomBy(zoomFactor.toFloat())
    }

    override fun scrollTo(x: Int, y: Int) {
        // A dropped call leaves the expected position unchanged.
        if (!isScrollEnabled) {
            return
        }

        expectedScrollX = x
        expectedScrollY = y

        scrollWithAdjustment()
    }

    override fun computeScroll() {
        if (!isScrollEnabled) {
            return
        }
        super.computeScroll()
    }

    override fun overScrollBy(
        deltaX: Int,
        deltaY: Int,
        scrollX: Int,
        scrollY: Int,
        scrollRangeX: Int,
        scrollRangeY: Int,
        maxOverScrollX: Int,
        maxOverScrollY: Int,
        isTouchEvent: Boolean
    ): Boolean {
        if (!isScrollEnabled) {
            return false
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Example: with adjustment 1 and an expected x of 40, super.scrollTo goes to 41, and the
        // reported 41 is stored as 40, so it matches.
        actualScrollX = l - adjustment
        actualScrollY = t
    }

    fun onScaleChanged(scale: Double) {
        actualScale = scale
        // Scrolls again after every scale change.
        scrollWithAdjustment()
    }

    private fun isInconsistent(): Boolean {
        // Position must match exactly; scale may differ by up to 0.01.
        return actualScrollX != expectedScrollX
                || actualScrollY != expectedScrollY
            // Tolerance for floating point imprecision of the scale.
            || abs(actualScale - expectedScale) > 0.01
    }

    private fun scrollWithAdjustment() {
        // Alternate a one-pixel offset so that every call really changes the scroll position.
        adjustment = (adjustment + 1) % 2
        super.scrollTo(expectedScrollX + adjustment, expectedScrollY)
        // Scrolling one pixel further right moves the content one pixel left; translating the view
        // one pixel right puts it back where it was.
        translationX = adjustment.toFloat()
    }
}
