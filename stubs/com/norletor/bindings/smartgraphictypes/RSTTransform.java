// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** Rotation, scale and translation, applied in that order about the record's centre. */
public class RSTTransform implements Transform {
    public RotationType rotationType;
    public double rotation;
    public double scaleX;
    public double scaleY;
    public double translationX;
    public double translationY;

    public RSTTransform(RotationType rotationType, double rotation, double scaleX, double scaleY,
                        double translationX, double translationY) {
        this.rotationType = rotationType;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.translationX = translationX;
        this.translationY = translationY;
    }

    public RSTTransform(RSTTransform t) {
        this(t.rotationType, t.rotation, t.scaleX, t.scaleY, t.translationX, t.translationY);
    }


    /** The rotation in radians, whatever unit it is kept in. */
    public double radians() {
        return rotationType == RotationType.Degrees ? Math.toRadians(rotation) : rotation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RSTTransform)) return false;
        RSTTransform t = (RSTTransform) o;
        return rotationType == t.rotationType && rotation == t.rotation && scaleX == t.scaleX
                && scaleY == t.scaleY && translationX == t.translationX && translationY == t.translationY;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(rotationType, rotation, scaleX, scaleY, translationX, translationY); }
}
