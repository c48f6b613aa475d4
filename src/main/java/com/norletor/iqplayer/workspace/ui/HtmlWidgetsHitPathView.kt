/*
 * A transparent overlay that strokes the current hit path in red, 2 pixels wide. Assigning
 * hitPath, including null, invalidates the view so onDraw redraws or clears the outline.
 */
package com.norletor.iqplayer.workspace.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import kotlin.properties.Delegates

class HtmlWidgetsHitPathView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {
    private val pathPaint = Paint().apply {
        color = Color.RED
        strokeWidth = 2F
        style = Paint.Style.STROKE
    }

    var hitPath: Path? by Delegates.observable<Path?>(null) { _, _, _ ->
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        hitPath?.let { canvas.drawPath(it, pathPaint) }
    }
}
