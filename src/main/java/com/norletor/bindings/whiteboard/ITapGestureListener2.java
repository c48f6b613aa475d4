/*
 * Splits single taps into two callbacks. A tap on annotations delivers their list, and a tap on
 * the canvas delivers x and y floats.
 */
package com.norletor.bindings.whiteboard;

public interface ITapGestureListener2 {
    class AnnotationTappingEventArg {
        private final IAnnotationList selectedAnnotationList;

        public AnnotationTappingEventArg(IAnnotationList selectedAnnotationList) {
            this.selectedAnnotationList = selectedAnnotationList;
        }

        public IAnnotationList getSelectedAnnotationList() { return selectedAnnotationList; }
    }

    class CanvasTappingEventArg {
        private final float x;
        private final float y;

        public CanvasTappingEventArg(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() { return x; }
        public float getY() { return y; }
    }

    /**
     * Both methods are abstract, so every implementer handles both kinds of tap.
     */
    void onSingleTapAnnotation(AnnotationTappingEventArg args);
    void onSingleTapCanvas(CanvasTappingEventArg args);
}
