// A stand-in for the board's EGL mutable render buffer support, which can't be had here: with no
// EGL display there is no single-buffer mode to switch to.
package com.norletor.egl.mutablerenderbuffer

import android.graphics.Rect
import android.opengl.GLSurfaceView

class GLSurfaceViewCustomizer(private val openGLVersion: Int, private val view: GLSurfaceView) {
    companion object {
        /** No device here has an EGL display with mutable render buffers. */
        @JvmStatic
        fun isDeviceSupported(): Boolean = false
    }
}

/** Switches a surface between double and single buffering; here it passes the renderer on as it is. */
class ModeSwitcher(private val customizer: GLSurfaceViewCustomizer, private val enableMutableRenderBuffer: Boolean) {
    /** Where the canvas was last redrawn. */
    interface IRedrawRectProvider {
        fun getLastRedrawRect(): Rect?
    }

    /** Puts a drawn canvas on the surface. */
    interface ICanvasPresenter {
        fun presentCanvas(present: Boolean)
    }

    private var redrawRectProvider: IRedrawRectProvider? = null
    private var canvasPresenter: ICanvasPresenter? = null
    private var debugLogging = false
    private var automaticSwitching = false

    fun createRendererAdapter(renderer: GLSurfaceView.Renderer): GLSurfaceView.Renderer = renderer
    fun setRedrawRectProvider(provider: IRedrawRectProvider) { redrawRectProvider = provider }
    fun setCanvasPresenter(presenter: ICanvasPresenter) { canvasPresenter = presenter }
    fun enableDebugLogging(enable: Boolean) { debugLogging = enable }
    fun enableAutomaticSingleBufferModeSwitching(enable: Boolean) { automaticSwitching = enable }
}
