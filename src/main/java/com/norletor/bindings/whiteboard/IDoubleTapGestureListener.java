/*
 * Reports double taps. onDoubleTapOnAnnotations must be implemented and receives the hit
 * annotations with x and y, while onDoubleTap has an empty default.
 */
package com.norletor.bindings.whiteboard;

public interface IDoubleTapGestureListener {
    class DoubleTapOnAnnotationsArgs {
        private final IAnnotationList annotationList;
        private final float x;
        private final float y;

        public DoubleTapOnAnnotationsArgs(IAnnotationList annotationList, float x, float y) {
            this.annotationList = annotationList;
            this.x = x;
            this.y = y;
        }

        public IAnnotationList getAnnotationList() { return annotationList; }
        public float getX() { return x; }
        public float getY() { return y; }
    }

    /**
     * This method is abstract, so every implementer has to provide it, even one that only needs
     * onDoubleTap.
     */
    void onDoubleTapOnAnnotations(DoubleTapOnAnnotationsArgs args);

    /** A double tap anywhere on the canvas, at view coordinates. */
    default void onDoubleTap(float x, float y) {}
}
