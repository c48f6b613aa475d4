package com.norletor.bindings.whiteboard;

import java.util.List;

/** Annotations the workspace hands out: a selection, the tapped annotations, a region's contents. */
public interface IAnnotationList {
    List<IAnnotationProperties> getProperties();

    /** Whether the user may do the given operation (delete, group, edit text, ...) on all of them. */
    boolean isOperationAvailable(int operation);

    AnnotationBoundingRect getBoundingRect();
}
