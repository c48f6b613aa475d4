package com.norletor.bindings.whiteboard

interface IAnnotationSelectionChangedEventListener {
    class Args(val selectedAnnotations: IAnnotationList)

    fun onAnnotationSelectionChanged(args: Args)

    /** Told when the selection becomes empty. */
    fun onAnnotationSelectionCleared() {}
}
