// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

public class SizeD {
    public double width;
    public double height;

    public SizeD(double width, double height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SizeD && ((SizeD) o).width == width && ((SizeD) o).height == height;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(width, height); }

    @Override
    public String toString() { return "SizeD(" + width + ", " + height + ")"; }
}
