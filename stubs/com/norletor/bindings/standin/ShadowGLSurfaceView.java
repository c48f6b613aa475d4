// A stand-in for the display's GL host, which can't be had on the JVM: GLSurfaceView's render thread
// needs EGL and a surface. Here the renderer is kept and driven on the main looper: it gets the view's
// size as its surface size on each layout, and a frame for each render request (one pending at a time),
// so that what waits on a drawn frame (the engine stand-in's listeners, the post-render queue) runs.
package com.norletor.bindings.standin;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
    @RealObject private GLSurfaceView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private boolean framePending;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop)
                main.post(() -> this.renderer.onSurfaceChanged(null, right - left, bottom - top));
        });
    }

    @Implementation
    protected void requestRender() {
        if (renderer == null || framePending) return;
        framePending = true;
        main.post(() -> {
            framePending = false;
            renderer.onDrawFrame(null);
        });
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        main.post(event);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {}

    @Implementation
    protected void onPause() {}

    @Implementation
    protected void onResume() {}
}
