/*
 * Draws a two-option switch as a rounded, bordered pill holding two labels, with a filled slider
 * behind the selected half that can be dragged and then animates onto the other side. Measurement
 * sizes the pill from the wider label and stores one Rect per half; drawing works from those rects
 * plus a horizontal offset dx. A drag sets dx directly, while release or setState goes through
 * switchTo, which records a target index and runs a ValueAnimator on dx until it equals the
 * distance between the halves. resetAnimation then zeroes dx and commits the target into
 * isToggleOn.
 */
package com.norletor.commonplayer.view

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.VectorDrawable
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.LinearInterpolator
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import com.norletor.commonplayer.R

/**
 * Custom class - toggle button with 2 states: @see State
 */
@SuppressLint("ResourceType")
class Toggle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * getState maps indexes to states by ordinal, so FIRST must stay at ordinal 0 and SECOND at
     * ordinal 1.
     */
    enum class State(val value: Int) {
        FIRST(0), SECOND(1);

        val isFirst get() = this == FIRST
        val isSecond get() = this == SECOND

        companion object {
            fun fromBoolean(isFirst: Boolean) = if (isFirst) FIRST else SECOND
        }
    }

    // fields
    private val strokeWidth = dpToPx(2f)
    private val hPadding = dpToPx(5f)
    private val vTopPadding = dpToPx(3f)
    private val vBottomPadding = dpToPx(2f)
    /**
     * Squared slop, so ACTION_MOVE can compare it with a squared distance and skip a square root.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toDouble().pow(2)

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val sliderDrawable = GradientDrawable()

    private var labels: Array<String> = Array(2) { "" }
    private var rects: Array<Rect> = arrayOf()

    private var startX = 0f
    private var startY = 0f
    /**
     * Horizontal pixel offset of the slider from the committed half, set by dragging or by the
     * slide animator and zeroed by resetAnimation.
     */
    private var dx = 0
    private var inTapRegion = false
    private var slideAnimator: ValueAnimator? = null
    /**
     * Stops the running slide; resetAnimation calls it and then replaces it with a no-op, so each
     * animator is cancelled at most once through it.
     */
    private var cancelAnimation: () -> Unit = {}

    /**
     * Index the slider is moving to; -1 means no pending slide, and resetAnimation commits any
     * value of 0 or more into isToggleOn.
     */
    private var targetIndex = 0
    /**
     * Set to the target as soon as a slide starts, so getState reports the requested state while
     * isToggleOn still holds the old one.
     */
    private var toggleAnimationState = false
    private var isToggleOn = false

    var onStateChangeListener: (State) -> Any = {}
    var onClickListener: (State) -> Any = {}

    // attributes
    private val textSize: Float
    private val borderColor: Int
    private val backgroundColor: Int
    private val secondBackgroundColor: Int
    private val firstSliderColor: Int
    private val secondSliderColor: Int
    private var enabledDrawable: VectorDrawable? = null
    private var disabledDrawable: VectorDrawable? = null
    private val fontFamily: String
    private val textColor: Int
    private val borderCornerRadius: Int
    private val sliderCornerRadius: Int
    private val sliderPadding: Int
    private val hideInactiveLabel: Boolean

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CommonPlayerToggle)
        try {
            // Default is 14dp; at density 2 that gives 28 px.
            textSize = a.getDimensionPixelSize(R.styleable.CommonPlayerToggle_android_textSize, dpToPx(14f)).toFloat()
            borderColor = a.getColor(R.styleable.CommonPlayerToggle_borderColor, Color.WHITE)
            backgroundColor = a.getColor(R.styleable.CommonPlayerToggle_backgroundColor, Color.TRANSPARENT)
            secondBackgroundColor = a.getColor(R.styleable.CommonPlayerToggle_secondBackgroundColor, backgroundColor)
            firstSliderColor = a.getColor(R.styleable.CommonPlayerToggle_firstSliderColor, Color.parseColor("#159bd9"))
            secondSliderColor = a.getColor(R.styleable.CommonPlayerToggle_secondSliderColor, firstSliderColor)

            // firstLabel, secondLabel and fontFamily must be set in the layout, otherwise the !!
            // throws NullPointerException while the view is inflated.
            val firstLabel = a.getString(R.styleable.CommonPlayerToggle_firstLabel)!!
            val secondLabel = a.getString(R.styleable.CommonPlayerToggle_secondLabel)!!
            setLabels(firstLabel, secondLabel)

            // Both drawables must be vector drawables or absent; any other drawable type makes the
            // cast throw ClassCastException.
            enabledDrawable = a.getDrawable(R.styleable.CommonPlayerToggle_enabledDrawable) as VectorDrawable?
            disabledDrawable = a.getDrawable(R.styleable.CommonPlayerToggle_disabledDrawable) as VectorDrawable?
            fontFamily = a.getString(R.styleable.CommonPlayerToggle_android_fontFamily)!!
            textColor = a.getColor(R.styleable.CommonPlayerToggle_textColor, Color.WHITE)
            borderCornerRadius = a.getDimensionPixelSize(R.styleable.CommonPlayerToggle_cornerRadius, dpToPx(18f))
            // Reads the same cornerRadius attribute as the border, so a set value gives both the
            // same radius; only the default differs, e.g. an 18dp border of 36 px gives a 25 px
            // slider.
            sliderCornerRadius = a.getDimensionPixelSize(R.styleable.CommonPlayerToggle_cornerRadius, (borderCornerRadius * 0.7f).toInt())
            sliderPadding = a.getDimensionPixelSize(R.styleable.CommonPlayerToggle_sliderPadding, dpToPx(7f))
            hideInactiveLabel = a.getBoolean(R.styleable.CommonPlayerToggle_hideInactiveLabel, false)
        } finally {
            a.recycle()
        }

        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = borderColor
        borderPaint.strokeWidth = strokeWidth.toFloat()

        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.color = if (isToggleOn) secondBackgroundColor else backgroundColor

        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = textSize
        textPaint.isElegantTextHeight = true

        textPaint.typeface = Typeface.create(fontFamily, Typeface.NORMAL)

        sliderDrawable.cornerRadius = sliderCornerRadius.toFloat()
    }

    /**
     * Truncates instead of rounding: 5dp at density 2.625 is 13.125, which becomes 13 px.
     */
    private fun dpToPx(dp: Float): Int {
        return (resources.displayMetrics.density * dp).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // determine sizes
        val lineHeight = textPaint.fontMetrics.run { descent - ascent }
        // Height stacks one text line, the text paddings, the slider inset on both sides and the
        // border stroke on both sides.
        val dstHeight = (lineHeight + vTopPadding + vBottomPadding + sliderPadding * 2 + strokeWidth * 2).toInt()

        val widths = labels.map { textPaint.measureText(it) + hPadding * 2 }
        val toggleWidth = widths.maxOrNull()!!.toInt()
        // Both halves get the width of the wider label, so the total wanted width is twice that.
        val dstWidth = normalize(widthMeasureSpec, toggleWidth * 2)

        // calculate sizes
        val toggleWidthNormalized = dstWidth / 2
        val dstHeightNormalized = normalize(heightMeasureSpec, dstHeight)

        // create areas for buttons
        rects.forEachIndexed { i, rect ->
            rect.set(0, 0, toggleWidthNormalized, dstHeightNormalized - sliderPadding * 2)
            // Each half spans the full height minus the slider inset above and below, and starts
            // at i times the half width.
            rect.offsetTo(i * toggleWidthNormalized, sliderPadding)
        }

        // add padding to buttons
        rects.first().left += sliderPadding
        // Insets the outer edges of the slider areas; the odd pixel of an odd width goes to the
        // second half, e.g. width 201 and padding 7 give halves 7..100 and 100..194.
        rects.last().right += dstWidth % 2 - sliderPadding

        setMeasuredDimension(dstWidth, dstHeightNormalized)
    }

    /**
     * EXACTLY uses the parent's size, AT_MOST caps the wanted value at it, and UNSPECIFIED keeps
     * the wanted value.
     */
    private fun normalize(spec: Int, value: Int): Int {
        val mode = MeasureSpec.getMode(spec)
        val size = MeasureSpec.getSize(spec)
        return when (mode) {
            MeasureSpec.EXACTLY -> size
            MeasureSpec.AT_MOST -> value.coerceAtMost(size)
            else -> value
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Layers are painted back to front, so the labels end up above the slider and its icon.
        drawBackgroundAndBorder(canvas)
        drawSlider(canvas)
        drawIcon(canvas, disabledDrawable, false)
        drawIcon(canvas, enabledDrawable, true)
        drawLabels(canvas)
    }

    private fun drawBackgroundAndBorder(canvas: Canvas) {
        val clipBounds = canvas.clipBounds
        // Insets by the stroke width so the stroked border stays inside the clip area.
        val dst = RectF(
            (clipBounds.left + strokeWidth).toFloat(),
            (clipBounds.top + strokeWidth).toFloat(),
            (clipBounds.right - strokeWidth).toFloat(),
            (clipBounds.bottom - strokeWidth).toFloat()
        )

        val radius = borderCornerRadius.toFloat()

        backgroundPaint.color = if (!isToggleOn) backgroundColor else secondBackgroundColor
        canvas.drawRoundRect(dst, radius, radius, backgroundPaint)
        canvas.drawRoundRect(dst, radius, radius, borderPaint)
    }

    private fun drawSlider(canvas: Canvas) {
        // The slider sits on the committed half, moved by the current drag or animation offset.
        val rect = getShiftedRect(rects[isToggleOn.toInt()])
        sliderDrawable.setColor(if (!isToggleOn) firstSliderColor else secondSliderColor)
        sliderDrawable.bounds = Rect(rect.left, rect.top, rect.right, rect.bottom)
        sliderDrawable.draw(canvas)
    }

    private fun drawIcon(canvas: Canvas, drawable: VectorDrawable?, toggleStateVisibility: Boolean) {
        // Only the drawable that matches the committed state is drawn: disabledDrawable when off,
        // enabledDrawable when on.
        if (isToggleOn != toggleStateVisibility) return

        val rect = getShiftedRect(rects[isToggleOn.toInt()])
        drawable?.apply {
            val halfWidth = (intrinsicWidth * .5f).toInt()
            val halfHeight = (intrinsicHeight * .5f).toInt()
            // Centres the icon on the slider at its intrinsic size.
            setBounds(rect.centerX() - halfWidth, rect.centerY() - halfHeight, rect.centerX() + halfWidth, rect.centerY() + halfHeight)
            draw(canvas)
        }
    }

    private fun drawLabels(canvas: Canvas) {
        rects.forEachIndexed { i, rect ->
            textPaint.color = if (isToggleOn && hideInactiveLabel) Color.TRANSPARENT else textColor
            canvas.drawText(
                labels[i],
                rect.exactCenterX(),
                rect.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2,
                textPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                inTapRegion = true
                // A touch that lands mid-slide commits the pending target at once;
                // onStateChangeListener is only called from the animator's update listener, so it
                // does not run here.
                resetAnimation()
            }
            MotionEvent.ACTION_MOVE -> {
                // allow to tap
                val dx = (event.rawX - startX).toInt()
                val dy = (event.rawY - startY).toInt()
                val dist = (dx * dx + dy * dy).toDouble()
                if (dist > touchSlop) {
                    inTapRegion = false
                }

                // Stored unclamped; getShift limits it when the slider is drawn or an animation
                // starts.
                this.dx = dx
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled gesture only drops the drag offset and keeps the committed state.
                resetAnimation()
            }
            MotionEvent.ACTION_UP -> {
                // Release requests the opposite of the committed state. The click
                // listener fires only when a new slide actually starts.
                if (switchTo((!isToggleOn).toInt())) {
                    onClickListener(getState())
                }
                invalidate()
            }
        }
        return true
    }

    /**
     * Rebuilding the rects and requesting layout makes onMeasure size the halves for the new text;
     * the committed state returns to the first option.
     */
    private fun setLabels(first: String, second: String) {
        this.labels = arrayOf(first, second)
        rects = Array(2) { Rect() }
        isToggleOn = false
        toggleAnimationState = false
        requestLayout()
    }

    private fun getShiftedRect(rect: Rect): Rect {
        val target = Rect(rect)
        target.offset(getShift(), 0)
        return target
    }

    private fun getShift(): Int {
        // Clamps the offset so the shifted slider stays inside the view: with a first half of
        // 7..100 in a 201 px view, a drag of 150 becomes 101 and one of -20 becomes -7.
        return if (dx < 0) max(-rects[isToggleOn.toInt()].left, dx)
        else min(measuredWidth - rects[isToggleOn.toInt()].right, dx)
    }

    private fun resetAnimation() {
        cancelAnimation()
        cancelAnimation = {}
        dx = 0

        // The -1 sentinel is written afterwards, so a second reset without a new switchTo leaves
        // isToggleOn unchanged.
        if (targetIndex >= 0) {
            isToggleOn = targetIndex != 0
            targetIndex = -1
        }

        invalidate()
    }

    private fun Boolean.toInt(): Int {
        return if (this) 1 else 0
    }

    private fun getState(index: Int = toggleAnimationState.toInt()): State = when (index) {
        State.FIRST.ordinal -> State.FIRST
        State.SECOND.ordinal -> State.SECOND
        else -> throw IllegalStateException()
    }

    fun setState(state: State) {
        switchTo(state.ordinal)
    }

    private fun switchTo(index: Int): Boolean {
        // A request for the half already being slid to is ignored and does not restart the
        // animation.
        if (index == targetIndex) {
            return false
        }

        if (index == isToggleOn.toInt()) {
            // Requesting the committed half drops the drag offset without animating the slider
            // back.
            resetAnimation()
            return false
        }

        targetIndex = index
        toggleAnimationState = index != 0

        // Full slide distance between the left edges of the two halves, e.g. 100 - 7 = 93 px.
        val dst = rects[index].left - rects[isToggleOn.toInt()].left
        val since = getShift()
        // remaining part of the full slide, scales the animation duration
        val durKoef = if (dst != 0) 1 - since / dst.toFloat() else 1f

        // Starts from the current clamped offset, so the slider continues from where the finger
        // left it.
        slideAnimator = ValueAnimator.ofInt(since, dst)
        slideAnimator!!.apply {
            repeatCount = 0
            interpolator = LinearInterpolator()
            duration = (SWIPE_ANIMATION_TIME * durKoef).toLong()

            addUpdateListener {
                dx = it.animatedValue as Int

                // Resetting before calling the listener commits isToggleOn and zeroes dx first, so
                // the listener and the next frame see the new state.
                if (dx == dst) {
                    resetAnimation()
                    onStateChangeListener(getState())
                }

                invalidate()
            }

            start()
        }

        cancelAnimation = {
            slideAnimator!!.cancel()
        }

        return true
    }

    companion object {
        /**
         * Duration in milliseconds of a full slide from one half to the other.
         */
        private val SWIPE_ANIMATION_TIME = TimeUnit.MILLISECONDS.toMillis(200L)
    }
}
