package com.norletor.bindings.whiteboard;

/** Told when the user presses one of the adorners around a selection. */
public interface ISelectionAdornerHandler {
    class Args {
        private final IAnnotationList selectedAnnotations;
        private final int operationName;

        public Args(IAnnotationList selectedAnnotations, int operationName) {
            this.selectedAnnotations = selectedAnnotations;
            this.operationName = operationName;
        }

        public IAnnotationList getSelectedAnnotations() { return selectedAnnotations; }
        /** The id the adorner was added with. */
        public int getOperationName() { return operationName; }
    }

    void onAdornerPressed(Args args);
}
