/*
 * Draws a radar: a preview bitmap, a grid of lines, and a viewport frame with everything outside
 * it covered by a background fill. Each setter stores its value and calls invalidate so that
 * onDraw repaints with the new state. onDraw paints in layers: preview, then grid, then the
 * background outside the viewport, then the viewport stroke.
 */
package com.norletor.iqplayer.radar.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.norletor.iqplayer.R

class RadarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val gridPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.radar_view_grid_stroke)
        strokeWidth = resources.getDimension(R.dimen.radar_grid_stroke_width)
    }
    private val previewPaint = Paint()
    private val gridPath = Path()
    private var previewBounds = RectF()
    private var viewportRect = RectF()

    private val viewportPaint = Paint().apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.radar_view_viewport_stroke)
        strokeWidth = resources.getDimension(R.dimen.radar_viewport_stroke_width)
    }

    private val backgroundPaint = Paint().apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.radar_view_background)
    }

    private var preview: Bitmap? = null

    /**
     * Each x becomes a full-height vertical line and each y a full-width horizontal line. Lengths
     * use the width and height the view has at the time of this call.
     */
    fun setGrid(xCoordinates: List<Float>, yCoordinates: List<Float>) {
        gridPath.reset()
        xCoordinates.forEach { x ->
            gridPath.moveTo(x, 0f)
            gridPath.lineTo(x, height.toFloat())
        }
        yCoordinates.forEach { y ->
            gridPath.moveTo(0f, y)
            gridPath.lineTo(width.toFloat(), y)
        }
        invalidate()
    }

    fun setPreview(bitmap: Bitmap?) {
        preview = bitmap
        invalidate()
    }

    fun setPreviewBounds(bounds: RectF) {
        previewBounds = bounds
        invalidate()
    }

    fun setViewport(viewport: RectF) {
        // The rectangle is copied so that inset does not change the caller's rectangle. Insetting
        // by half the stroke keeps the centred stroke inside the given viewport: a 4 px stroke
        // turns (0,0,100,50) into (2,2,98,48).
        viewportRect = RectF(viewport)
        viewportRect.inset(
            viewportPaint.strokeWidth / 2f,
            viewportPaint.strokeWidth / 2f
        )
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A null source rectangle scales the whole bitmap into previewBounds.
        preview?.let { canvas.drawBitmap(it, null, previewBounds, previewPaint) }
        canvas.drawPath(gridPath, gridPaint)
        // An empty viewport, which is the initial RectF(), skips both the background and the
        // frame.
        if (!viewportRect.isEmpty) {
            // save and restore confine the clip to the background fill, so the viewport stroke
            // below is drawn unclipped.
            canvas.save()
            // clipOutRect exists from API 26. Older versions get the same cut-out through clipRect
            // with DIFFERENCE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutRect(
                    /* left = */ viewportRect.left,
                    /* top = */ viewportRect.top,
                    /* right = */ viewportRect.right,
                    /* bottom = */ viewportRect.bottom,
                )
            } else {
                @Suppress("DEPRECATION")
                canvas.clipRect(
                    /* left = */ viewportRect.left,
                    /* top = */ viewportRect.top,
                    /* right = */ viewportRect.right,
                    /* bottom = */ viewportRect.bottom,
                    /* op = */ Region.Op.DIFFERENCE,
                )
            }
            // drawPaint fills the whole clip, which is everything except the viewport, covering
            // the preview and grid there.
            canvas.drawPaint(backgroundPaint)
            canvas.restore()
            canvas.drawRect(viewportRect, viewportPaint)
        }
    }
}
