package com.norletor.bindings.whiteboard;

import java.util.Map;
import java.util.UUID;

public interface IAnnotationProperties {
    UUID id();

    /** A copy of the annotation's properties. */
    Map<String, String> getCopy();
}
