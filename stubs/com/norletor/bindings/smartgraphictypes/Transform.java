// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** A record's transform: one of Transform3F, SparseTransform or RSTTransform. */
public interface Transform {}
