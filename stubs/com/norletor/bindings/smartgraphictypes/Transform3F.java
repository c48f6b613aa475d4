// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** A 3x3 affine matrix in row order: a b tx / c d ty / 0 0 1. */
public class Transform3F implements Transform {
    public float[] data;

    public Transform3F(float[] data) {
        this.data = data;
    }

    public Transform3F(Transform3F t) {
        this(t.data.clone());
    }
}
