// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** The transform of v1 (notebook) records. */
public class SparseTransform implements Transform {
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;
    public float rotationRadians;
    public Point rotationPoint;
    public Point scalePoint;
    public SparseTransformType type;

    public SparseTransform(float translationX, float translationY, float scaleX, float scaleY, float rotationRadians,
                           Point rotationPoint, Point scalePoint, SparseTransformType type) {
        this.translationX = translationX;
        this.translationY = translationY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rotationRadians = rotationRadians;
        this.rotationPoint = rotationPoint;
        this.scalePoint = scalePoint;
        this.type = type;
    }

    public SparseTransform(SparseTransform t) {
        this(t.translationX, t.translationY, t.scaleX, t.scaleY, t.rotationRadians, t.rotationPoint, t.scalePoint, t.type);
    }
}
