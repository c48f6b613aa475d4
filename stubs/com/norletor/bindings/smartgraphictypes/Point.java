// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** A point a sparse transform turns or scales about: a given point, or the record's centre. */
public interface Point {}
