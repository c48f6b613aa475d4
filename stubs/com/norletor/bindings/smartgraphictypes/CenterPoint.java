// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** The record's own centre. */
public final class CenterPoint implements Point {
    private static final CenterPoint INSTANCE = new CenterPoint();

    private CenterPoint() {}

    public static CenterPoint getInstance() { return INSTANCE; }
}
