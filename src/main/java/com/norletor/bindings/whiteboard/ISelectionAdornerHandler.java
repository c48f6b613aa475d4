/*
 * Its one callback, onAdornerPressed, receives an Args holding the selected annotations, the
 * pressed adorner's int id and the adorner's centre in screen coordinates.
 */
package com.norletor.bindings.whiteboard;

/** Told when the user presses one of the adorners around a selection. */
public interface ISelectionAdornerHandler {
    class Args {
        private final IAnnotationList selectedAnnotations;
        /**
         * Holds an int even though its name says name.
         */
        private final int operationName;
        /**
         * Unlike the PointF positions elsewhere in the listeners, this is an
         * android.graphics.Point, which has whole-number coordinates.
         */
        private final android.graphics.Point adornerCenterInScreenCoordinate;

        public Args(IAnnotationList selectedAnnotations, int operationName, android.graphics.Point adornerCenterInScreenCoordinate) {
            this.selectedAnnotations = selectedAnnotations;
            this.operationName = operationName;
            this.adornerCenterInScreenCoordinate = adornerCenterInScreenCoordinate;
        }

        public android.graphics.Point getAdornerCenterInScreenCoordinate() { return adornerCenterInScreenCoordinate; }

        public IAnnotationList getSelectedAnnotations() { return selectedAnnotations; }
        /** The id the adorner was added with. */
        public int getOperationName() { return operationName; }
    }

    void onAdornerPressed(Args args);
}
