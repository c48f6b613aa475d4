// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** A colour as four channels in 0..1. */
public class ColorF {
    public float red;
    public float green;
    public float blue;
    public float alpha;

    public ColorF(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }
}
