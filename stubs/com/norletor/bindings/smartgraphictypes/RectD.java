// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

/** An axis-aligned rectangle in doubles, with the semantics of android.graphics.RectF. */
public class RectD {
    public double left;
    public double top;
    public double right;
    public double bottom;

    public RectD() {}

    public RectD(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public RectD(float left, float top, float right, float bottom) {
        this((double) left, (double) top, (double) right, (double) bottom);
    }

    public RectD(RectD r) {
        this(r.left, r.top, r.right, r.bottom);
    }

    public void set(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void offset(double dx, double dy) {
        left += dx;
        top += dy;
        right += dx;
        bottom += dy;
    }

    public double width() { return right - left; }

    public double height() { return bottom - top; }

    public double centerX() { return (left + right) / 2; }

    public double centerY() { return (top + bottom) / 2; }

    public PointD center() { return new PointD(centerX(), centerY()); }

    public SizeD toSize() { return new SizeD(width(), height()); }

    public boolean isEmpty() { return left >= right || top >= bottom; }

    public void inset(double dx, double dy) {
        left += dx;
        top += dy;
        right -= dx;
        bottom -= dy;
    }

    /** Grows the rectangle by dx on the left and right and by dy on the top and bottom. */
    public RectD inflate(double dx, double dy) {
        return new RectD(left - dx, top - dy, right + dx, bottom + dy);
    }

    /** True when the two rectangles overlap; this one is not changed. */
    public boolean intersect(RectD r) {
        return left < r.right && r.left < right && top < r.bottom && r.top < bottom;
    }

    /** Sets this rectangle to the overlap of a and b if they overlap, and says whether they do. */
    public boolean setIntersect(RectD a, RectD b) {
        if (!a.intersect(b)) return false;
        left = Math.max(a.left, b.left);
        top = Math.max(a.top, b.top);
        right = Math.min(a.right, b.right);
        bottom = Math.min(a.bottom, b.bottom);
        return true;
    }

    public void union(RectD r) {
        if (r.isEmpty()) return;
        if (isEmpty()) {
            left = r.left; top = r.top; right = r.right; bottom = r.bottom;
            return;
        }
        left = Math.min(left, r.left);
        top = Math.min(top, r.top);
        right = Math.max(right, r.right);
        bottom = Math.max(bottom, r.bottom);
    }

    /** Grows this rectangle to hold the point. */
    public void union(double x, double y) {
        if (x < left) left = x; else if (x > right) right = x;
        if (y < top) top = y; else if (y > bottom) bottom = y;
    }

    /** Grows this rectangle to hold the given one. */
    public void union(double left, double top, double right, double bottom) {
        union(new RectD(left, top, right, bottom));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RectD)) return false;
        RectD r = (RectD) o;
        return left == r.left && top == r.top && right == r.right && bottom == r.bottom;
    }

    @Override
    public int hashCode() { return java.util.Objects.hash(left, top, right, bottom); }

    @Override
    public String toString() { return "RectD(" + left + ", " + top + ", " + right + ", " + bottom + ")"; }
}
