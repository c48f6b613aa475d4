// A stand-in for the native wet ink renderers, which can't be had here. Wet ink is the ink drawn
// straight to the display ahead of the engine; with no display framebuffer here they draw nothing,
// and the engine's own record of the stroke is what the program sees.
package com.norletor.bindings.inkingoverlay

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Handler
import android.view.MotionEvent
import com.norletor.bindings.framebufferaccess.IDirectFramebufferAccess
import com.norletor.bindings.whiteboard.SMARTToolSenseMetadataProvider
import com.norletor.boardtoolid.ToolID
import com.norletor.iq.inkaccelerator.proxy.UniqueCanvas
import java.util.concurrent.Executor

class WetInkLeadingEdgeDirectFramebufferRenderer(private val access: IDirectFramebufferAccess) : IWetInkLeadingEdgeDirectFramebufferRenderer {
    override fun render(bitmapProvider: WetInkLeadingEdgeRenderer.IBitmapProvider) {}
    override fun clearScreen() = access.clearScreen()
}

class WetInkLeadingEdgeiQInkAcceleratorRenderer(@Volatile private var canvas: UniqueCanvas?) : IWetInkLeadingEdgeDirectFramebufferRenderer {
    fun setCanvas(canvas: UniqueCanvas?) {
        this.canvas = canvas
    }

    override fun render(bitmapProvider: WetInkLeadingEdgeRenderer.IBitmapProvider) {}
    override fun clearScreen() {}
}

/** Follows a stroke's points; the stand-in keeps them and draws no bitmap. */
class WetInkLeadingEdgeNativeRendererBridge(private var penType: Int, private var thickness: Float, private var color: Int) {
    private val points = ArrayList<PointF>()
    private var renderedBitmaps = 0L

    fun reinitialize(penType: Int, thickness: Float, color: Int) {
        this.penType = penType
        this.thickness = thickness
        this.color = color
        points.clear()
    }

    fun setMaxBitmapSize(width: Int, height: Int) {}
    fun setIgnorePressure(ignore: Boolean) {}

    fun addPoint(x: Float, y: Float, contactIntensity: Float, timeStampMillis: Long) {
        points += PointF(x, y)
    }

    fun getBitmap(): Bitmap? = null
    fun getBitmapTopLeftScreenPosition(): PointF = points.firstOrNull() ?: PointF(0f, 0f)
    fun getRenderedBitmapCount(): Long = renderedBitmaps
    fun retirePoints(olderThanMillis: Long) {}
    fun render() {}
}

/** Feeds touches to the wet ink parts; with nothing to draw on, it stays inactive. */
class WetInkLeadingEdgeRenderingController(
    private val framebufferRenderer: IWetInkLeadingEdgeDirectFramebufferRenderer,
    private val bitmapProvider: WetInkLeadingEdgeRenderer.IBitmapProvider,
    private val touchEventSink: ITouchEventSink,
    private val panningZoomingStateProvider: ICanvasPanningZoomingStateProvider,
    private val uiHandler: Handler,
    private val uiExecutor: Executor
) : com.norletor.bindings.whiteboard.IProcessedTouchContactMetadataListener {
    interface ITouchEventSink {
        fun onTouchDown(
            inkingSurfaceLocationOnScreen: IntArray, pointerIndex: Int, x: Float, y: Float, pressure: Float,
            pressureRadius: Float, orientation: Float, eventTime: Long, androidToolType: Int, toolID: ToolID
        ): Boolean
        fun onTouchMoveBegin(pointerIndex: Int)
        fun onTouchMove(inkingSurfaceLocationOnScreen: IntArray, x: Float, y: Float, pressure: Float, eventTime: Long)
        fun onTouchMoveEnd(pointerIndex: Int)
        fun onTouchUp(inkingSurfaceLocationOnScreen: IntArray, pointerIndex: Int, x: Float, y: Float, pressure: Float, eventTime: Long)
    }

    private var provider: SMARTToolSenseMetadataProvider? = null

    fun setProvider(provider: SMARTToolSenseMetadataProvider?) {
        this.provider = provider
    }

    fun isActive() = false
    fun onTouchEvent(event: MotionEvent, viewLocationOnScreen: IntArray, viewWidth: Int, viewHeight: Int) {}
    fun render() {}
    fun clearScreen() = framebufferRenderer.clearScreen()
    fun terminate() {}

    override fun onProcessedTouchContactMetadata(pointerId: Int, metadata: com.norletor.bindings.whiteboard.ProcessedTouchContactMetadata) {}
}
