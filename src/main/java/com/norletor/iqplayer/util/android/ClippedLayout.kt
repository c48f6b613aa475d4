/*
 * A FrameLayout that draws, and accepts new touches, only inside a set of rectangles. setClips
 * builds a path for drawing and a region from it for hit testing. dispatchDraw clips children to
 * the path, and dispatchTouchEvent drops gestures that start outside the region. An empty list
 * clears both and restores normal behaviour.
 */
package com.norletor.iqplayer.util.android

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import kotlin.math.roundToInt

class ClippedLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, styleAttr: Int = 0
) : FrameLayout(context, attributeSet, styleAttr) {
    private var clipPath: Path? = null
    private var clipRegion: Region? = null

    fun setClips(clipRects: List<Rect>) {
        if (clipRects.isNotEmpty()) {
            // All rectangles go into one path, so with the default fill overlapping rectangles
            // form their union.
            clipPath = Path().also { path ->
                clipRects.forEach { clip ->
                    path.addRect(RectF(clip), Path.Direction.CW)
                }
            }.also { path ->
                clipRegion = path.toRegion()
            }
        } else {
            clipPath = null
            clipRegion = null
        }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        clipPath?.let { canvas.clipPath(it) }
        super.dispatchDraw(canvas)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // The coordinates come from the pointer of the current action, so a second finger's down
        // is tested at its own position.
        val x = event.getX(event.actionIndex).roundToInt()
        val y = event.getY(event.actionIndex).roundToInt()
        clipRegion?.let {
            // Only ACTION_DOWN is tested, so a gesture that starts inside keeps getting its moves
            // and up even after it leaves the area. Returning false on an outside down keeps the
            // rest of that gesture away from this layout.
            if (event.actionMasked != MotionEvent.ACTION_DOWN || it.contains(x, y)) {
                return super.dispatchTouchEvent(event)
            } else {
                return false
            }
        }
        return super.dispatchTouchEvent(event)
    }

    private fun Path.toRegion(): Region {
        val r = RectF()
        this.computeBounds(r, true)

        val rect = Rect()
        r.round(rect)

        return Region().apply {
            // The path's rounded bounding box is used as the clip, so the region keeps the exact
            // shape of the rectangles.
            setPath(this@toRegion, Region(rect))
        }
    }
}
