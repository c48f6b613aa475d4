// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

public class SGTPointF implements Point {
    public float x;
    public float y;

    public SGTPointF() {}

    public SGTPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
