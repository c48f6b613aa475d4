/*
 * Gives a listener the canvas zoom and offset in an Args; one callback reports a reset, the other
 * a change.
 */
package com.norletor.bindings.whiteboard;

import android.graphics.PointF;

public interface ICanvasTransformChangedEventListener {
    class Args {
        private final float zoom;
        private final PointF offset;

        /**
         * Args keeps the PointF it is given, so later changes to that point show through
         * getOffset.
         */
        public Args(float zoom, PointF offset) {
            this.zoom = zoom;
            this.offset = offset;
        }

        public float getZoom() { return zoom; }
        public PointF getOffset() { return offset; }
    }

    void onCanvasTransformReset(Args args);
    void onCanvasTransformChangedBy(Args args);
}
