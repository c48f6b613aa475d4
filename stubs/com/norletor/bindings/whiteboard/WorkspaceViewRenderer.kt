// A stand-in for the native whiteboard engine's renderer, which can't be had here. It draws nothing:
// with no GL surface to draw on, it tells its listener that the workspace exists as soon as it has
// one, on the main thread, as the engine would after creating its surface.
package com.norletor.bindings.whiteboard

import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import com.norletor.egl.mutablerenderbuffer.ModeSwitcher
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

class WorkspaceViewRenderer(private val whiteboard: IWhiteboard) :
    GLSurfaceView.Renderer, IWorkspaceViewRendererControl, ModeSwitcher.IRedrawRectProvider, ModeSwitcher.ICanvasPresenter {

    interface Listener {
        fun onAfterWorkspaceCreate()
        fun onAfterWorkspaceResized()
        fun onAfterWorkspaceDrewFirstFrame()
        fun onAfterDrewFrame()
    }

    private var listener: Listener? = null
    private var profilingDataCollector: IProfilingDataCollector? = null
    private var created = false

    fun setListener(listener: Listener) {
        this.listener = listener
        Handler(Looper.getMainLooper()).post { onSurfaceCreated(null, null) }
    }

    fun setProfilingDataCollector(collector: IProfilingDataCollector?) {
        profilingDataCollector = collector
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        if (created) return
        created = true
        listener?.onAfterWorkspaceCreate()
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        (whiteboard.workspace as? WorkspaceBridge)?.setViewportRect(0f, 0f, width.toFloat(), height.toFloat())
        listener?.onAfterWorkspaceResized()
        listener?.onAfterWorkspaceDrewFirstFrame()
    }

    override fun onDrawFrame(gl: GL10?) {
        listener?.onAfterDrewFrame()
    }

    override fun requestRedraw() = onDrawFrame(null)

    /** Nothing is drawn, so no frame waits: the future is made and left to whoever runs it. */
    override fun blockSwapBufferUntilFutureIsDone(futureSupplier: java.util.function.Supplier<java.util.concurrent.Future<*>>) {
        futureSupplier.get()
    }
    override fun getLastRedrawRect(): Rect? = null
    override fun presentCanvas(present: Boolean) {}
}
