/*
 * A two-position switch view that draws a rounded frame, a sliding highlight over one of two
 * halves, an optional icon on the highlighted half, and a label on each half. Styled attributes
 * are read once in init, and onMeasure splits the measured width into two slot rects that every
 * draw step and the slide animation read. A drag sets the offset dx that shifts the slider. On
 * release, switchTo animates dx toward the other slot with a ValueAnimator. When dx lands,
 * resetAnimation commits isToggleOn from targetIndex and clears dx, and onStateChangeListener is
 * told the new state.
 */
package com.norletor.commonplayer.ui.view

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
import com.norletor.commonplayer.R
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class Toggle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        /**
         * Full slide time of 200 ms; switchTo shortens it in proportion to how far a drag has
         * already moved the slider.
         */
        private val SWIPE_ANIMATION_TIME = TimeUnit.MILLISECONDS.toMillis(200)
    }

    private var slideAnimator: ValueAnimator? = null
    /**
     * Cancels the running slide; switchTo sets it and resetAnimation runs it once and then
     * replaces it with a no-op.
     */
    private var cancelAnimation = {}
    private val strokeWidth = dpToPx(2f)
    private val hPadding = dpToPx(5f)
    private val vTopPadding = dpToPx(3f)
    private val vBottomPadding = dpToPx(2f)
    private var startX = 0f
    private var startY = 0f
    /**
     * Squared so onTouchEvent can compare a squared drag distance without a square root, e.g. a
     * slop of 8 px is stored as 64.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toDouble().pow(2.0)
    private var inTapRegion = false
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val sliderDrawable = GradientDrawable()
    private var labels = arrayOf("", "")
    private var rects: Array<Rect> = emptyArray()
    /**
     * Slot index a slide is heading for, or -1 when none is pending; while it is still 0, a
     * request for index 0 makes switchTo return false at once.
     */
    private var targetIndex = 0
    /**
     * State being moved to; getState reads it by default, so callbacks report the target state.
     */
    private var toggleAnimationState: Boolean = false
    /**
     * Horizontal offset in px added to the active slot when drawing, set by the finger during a
     * drag and by the animator during a slide.
     */
    private var dx: Int = 0
    private var isToggleOn = false

    var onStateChangeListener: (State) -> Any = {}
    var onClickListener: (State) -> Any = {}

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
        context.obtainStyledAttributes(attrs, R.styleable.CommonPlayerToggle).apply {
            try {
                textSize = getDimensionPixelSize(R.styleable.CommonPlayerToggle_android_textSize, dpToPx(14f)).toFloat()

                borderColor = getColor(R.styleable.CommonPlayerToggle_borderColor, Color.WHITE)
                backgroundColor = getColor(R.styleable.CommonPlayerToggle_backgroundColor, Color.TRANSPARENT)
                // Falls back to backgroundColor, so one color serves both states unless the second
                // is given.
                secondBackgroundColor = getColor(R.styleable.CommonPlayerToggle_secondBackgroundColor, backgroundColor)

                firstSliderColor = getColor(R.styleable.CommonPlayerToggle_firstSliderColor, Color.parseColor("#159bd9"))
                secondSliderColor = getColor(R.styleable.CommonPlayerToggle_secondSliderColor, firstSliderColor)

                // Both labels are required; a missing attribute makes !! throw and the view fails
                // to inflate.
                val firstLabel = getString(R.styleable.CommonPlayerToggle_firstLabel)!!
                val secondLabel = getString(R.styleable.CommonPlayerToggle_secondLabel)!!
                setLabels(firstLabel, secondLabel)

                // The cast throws ClassCastException if the attribute names a drawable that is not
                // a VectorDrawable.
                enabledDrawable = getDrawable(R.styleable.CommonPlayerToggle_enabledDrawable) as VectorDrawable?
                disabledDrawable = getDrawable(R.styleable.CommonPlayerToggle_disabledDrawable) as VectorDrawable?

                fontFamily = getString(R.styleable.CommonPlayerToggle_android_fontFamily) ?: ""
                textColor = getColor(R.styleable.CommonPlayerToggle_textColor, Color.WHITE)

                borderCornerRadius = getDimensionPixelSize(R.styleable.CommonPlayerToggle_cornerRadius, dpToPx(18f))
                // When cornerRadius is set, both radii take its value; otherwise the slider uses
                // 70% of the border radius, e.g. 50 px gives 35 px.
                sliderCornerRadius = getDimensionPixelSize(R.styleable.CommonPlayerToggle_cornerRadius, (0.7f * borderCornerRadius).toInt())

                sliderPadding = getDimensionPixelSize(R.styleable.CommonPlayerToggle_sliderPadding, dpToPx(7f))

                hideInactiveLabel = getBoolean(R.styleable.CommonPlayerToggle_hideInactiveLabel, false)
            } finally {
                recycle()
            }
        }

        borderPaint.apply {
            style = Paint.Style.STROKE
            color = borderColor
            strokeWidth = this@Toggle.strokeWidth.toFloat()
        }

        backgroundPaint.apply {
            style = Paint.Style.FILL
            color = if (isToggleOn) secondBackgroundColor else backgroundColor
        }

        textPaint.apply {
            textAlign = Paint.Align.CENTER
            textSize = this@Toggle.textSize
            isElegantTextHeight = true
            typeface = Typeface.create(fontFamily, Typeface.NORMAL)
        }

        sliderDrawable.cornerRadius = sliderCornerRadius.toFloat()
    }

    /**
     * Truncates toward zero, e.g. 2 dp at density 2.625 gives 5.25 and then 5 px.
     */
    private fun dpToPx(dp: Float) = (resources.displayMetrics.density * dp).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val fontMetrics = textPaint.fontMetrics
        // Height is one text line plus its vertical padding, the slider inset above and below, and
        // the border stroke on both edges.
        val iconHeight = (fontMetrics.run { descent - ascent } + vTopPadding + vBottomPadding + sliderPadding * 2 + 2 * strokeWidth).toInt()
        // Each half must fit the wider label plus hPadding on both sides, doubled for two halves,
        // e.g. labels of 40 and 60 px with 10 px padding give 160 px; labels always holds two
        // entries, so maxOrNull is never null.
        val textBasedMaxWidth = labels.map { textPaint.measureText(it) + hPadding * 2 }.maxOrNull()!!.toInt() * 2

        val width = normalize(widthMeasureSpec, textBasedMaxWidth)
        val dx = width / 2
        val height = normalize(heightMeasureSpec, iconHeight)

        // Each slot is half the width and inset by sliderPadding top and bottom; the outer edges
        // are then inset too, and the odd pixel goes to the last slot, e.g. width 161 and padding
        // 7 give slots 7..80 and 80..154.
        rects.onEachIndexed { index, rect ->
            rect.set(0, 0, dx, height - sliderPadding * 2)
            rect.offsetTo(index * dx, sliderPadding)
        }
        rects.first().left += sliderPadding
        rects.last().right += width % 2 - sliderPadding

        setMeasuredDimension(width, height)
    }

    /**
     * Applies the parent's measure spec mode to the size the content wants.
     */
    private fun normalize(spec: Int, value: Int) = when (MeasureSpec.getMode(spec)) {
        MeasureSpec.AT_MOST -> min(MeasureSpec.getSize(spec), value)
        MeasureSpec.EXACTLY -> MeasureSpec.getSize(spec)
        MeasureSpec.UNSPECIFIED -> value
        else -> value
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawBackgroundAndBorder(canvas)
        drawSlider(canvas)
        // Only one of these two calls draws, because drawIcon returns unless its flag matches
        // isToggleOn.
        drawIcon(canvas, disabledDrawable, false)
        drawIcon(canvas, enabledDrawable, true)
        drawLabels(canvas)
    }

    private fun drawBackgroundAndBorder(canvas: Canvas) {
        // The frame is inset by the stroke width so the stroke is not cut off at the view edges.
        val clipRect = canvas.clipBounds
        val rect = RectF(
            clipRect.left.toFloat() + strokeWidth,
            clipRect.top.toFloat() + strokeWidth,
            clipRect.right.toFloat() - strokeWidth,
            clipRect.bottom.toFloat() - strokeWidth
        )
        borderCornerRadius.toFloat().let { radius ->
            backgroundPaint.color = if (!isToggleOn) backgroundColor else secondBackgroundColor
            canvas.drawRoundRect(rect, radius, radius, backgroundPaint)
            canvas.drawRoundRect(rect, radius, radius, borderPaint)
        }
    }

    private fun drawSlider(canvas: Canvas) {
        // The slider sits on the active slot, moved by the clamped drag or animation offset.
        val rect = getShiftedRect(rects[toInt(isToggleOn)])
        sliderDrawable.setColor(if (!isToggleOn) firstSliderColor else secondSliderColor)
        sliderDrawable.bounds = rect.run {
            Rect(left, top, right, bottom)
        }
        sliderDrawable.draw(canvas)
    }

    private fun drawIcon(canvas: Canvas, drawable: VectorDrawable?, toggleStateVisibility: Boolean) {
        if (isToggleOn != toggleStateVisibility) return
        val rect = getShiftedRect(rects[toInt(isToggleOn)])
        drawable?.apply {
            // Half the intrinsic size on each side of the slot center, so the icon is drawn at its
            // intrinsic size.
            val w = (intrinsicWidth * 0.5f).toInt()
            val h = (intrinsicHeight * 0.5f).toInt()
            setBounds(rect.centerX() - w, rect.centerY() - h, rect.centerX() + w, rect.centerY() + h)
            draw(canvas)
        }
    }

    private fun drawLabels(canvas: Canvas) {
        rects.forEachIndexed { index, rect ->
            textPaint.color = if (hideInactiveLabel && index != toInt(isToggleOn)) Color.TRANSPARENT else textColor
            // Ascent is negative, so half the sum moves the baseline down to center the glyphs,
            // e.g. ascent -30 and descent 8 give an offset of -11, and the baseline is 11 px below
            // center.
            val textHeight = textPaint.descent() + textPaint.ascent()
            val textOffset = textHeight / 2
            canvas.drawText(labels[index], rect.exactCenterX(), rect.exactCenterY() - textOffset, textPaint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking drops the pointer index bits so multi-touch actions match the plain constants.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                inTapRegion = true
                startX = event.rawX
                startY = event.rawY
                // A new touch stops any slide and commits its pending target at once.
                resetAnimation()
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = (event.rawX - startX).toInt()
                val deltaY = (event.rawY - startY).toInt()
                if ((deltaX * deltaX + deltaY * deltaY).toDouble() > touchSlop) {
                    inTapRegion = false
                }
                // Follows the raw finger offset; getShift clamps it only when it is read.
                dx = deltaX
                invalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                resetAnimation()
            }
            MotionEvent.ACTION_UP -> {
                // Every release tries to flip the state, whatever the drag distance, and
                // reports a click only if a slide was started.
                if (switchTo(toInt(!isToggleOn))) onClickListener(getState())
                invalidate()
            }
        }
        // Consuming every event keeps the whole gesture, including ACTION_UP, coming to this view.
        return true
    }

    /**
     * Resets to the first state and requests layout so onMeasure fills the new rects.
     */
    private fun setLabels(firstLabel: String, secondLabel: String) {
        labels = arrayOf(firstLabel, secondLabel)
        rects = Array(2) { Rect() }
        isToggleOn = false
        toggleAnimationState = false
        requestLayout()
    }

    fun setState(state: State) {
        // The ordinal matches the slot index because the enum declares FIRST then SECOND.
        switchTo(state.ordinal)
    }

    private fun getShiftedRect(rect: Rect) = Rect(rect).apply {
        offset(getShift(), 0)
    }

    // Drag offset, clamped so the slider stays inside the view bounds
    private fun getShift() = when {
        // For example, with the active slot ending at 154 in a 161 px view, a right drag moves the
        // slider at most 7 px.
        dx < 0 -> max(-rects[toInt(isToggleOn)].left, dx)
        else -> min(measuredWidth - rects[toInt(isToggleOn)].right, dx)
    }

    /**
     * Stops the slide, clears the offset and, if a target is pending, makes it the shown state.
     */
    private fun resetAnimation() {
        cancelAnimation()
        cancelAnimation = {}
        dx = 0
        if (targetIndex >= 0) {
            isToggleOn = targetIndex != 0
            targetIndex = -1
        }
        invalidate()
    }

    enum class State(val value: Int) {
        FIRST(0),
        SECOND(1);

        val isFirst get() = this == FIRST
        val isSecond get() = this == SECOND

        companion object {
            /**
             * True maps to FIRST and false to SECOND.
             */
            fun fromBoolean(isFirst: Boolean) = when (isFirst) {
                true -> FIRST
                false -> SECOND
            }
        }

    }

    private fun switchTo(index: Int): Boolean {
        // A repeated request for the slot already being animated to is ignored.
        if (index == targetIndex) return false
        // Asking for the shown slot only cancels any drag and snaps the slider back.
        if (index == toInt(isToggleOn)) {
            resetAnimation()
            return false
        }

        targetIndex = index
        toggleAnimationState = index != 0

        // Distance between the two slot lefts. With slots at 7 and 80, finalShift is 73; a 36 px
        // drag gives a factor of 1 - 36/73 ≈ 0.51 and about 101 ms. A drag the other way gives a
        // factor above 1 and a longer slide.
        val finalShift = rects[index].left - rects[toInt(isToggleOn)].left
        val factor: Float = if (finalShift != 0) 1f - getShift().toFloat() / finalShift else 1f
        val duration = (SWIPE_ANIMATION_TIME * factor).toLong()

        // The animation starts from the current clamped offset, so a drag carries on without a
        // jump.
        slideAnimator = ValueAnimator.ofInt(getShift(), finalShift).apply {
            repeatCount = 0
            interpolator = LinearInterpolator()
            this.duration = duration

            addUpdateListener {
                dx = it.animatedValue as Int
                // Landing on the final shift commits the state before the listener is told, so
                // getState and isToggleOn agree during the callback.
                if (dx == finalShift) {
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

    /**
     * Any index other than 0 or 1 throws.
     */
    private fun getState(index: Int = toInt(toggleAnimationState)) = when (index) {
        0 -> State.FIRST
        1 -> State.SECOND
        else -> throw IllegalStateException()
    }

    private fun toInt(value: Boolean) = if (value) 1 else 0
}
