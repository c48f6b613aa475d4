/*
 * Carries the same two callbacks as the first canvas transform listener, declared in swapped
 * order, and its Args adds the initial zoom beside the current zoom and the offset.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public interface ICanvasTransformChangedEventListener2 {
    class Args {
        private final float zoom;
        private final float initialZoom;
        private final PointF offset;

        /**
         * The order is zoom, then initialZoom, then offset; both zooms are floats, so swapping
         * them still compiles.
         */
        public Args(float zoom, float initialZoom, PointF offset) {
            this.zoom = zoom;
            this.initialZoom = initialZoom;
            this.offset = offset;
        }

        public float getZoom() { return zoom; }
        /** The zoom the canvas had when the workspace opened the page. */
        public float getInitialZoom() { return initialZoom; }
        public PointF getOffset() { return offset; }
    }

    void onCanvasTransformChangedBy(Args args);
    void onCanvasTransformReset(Args args);
}
