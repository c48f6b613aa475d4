// A stand-in for the native whiteboard engine's graphic value types (smartgraphictypes), which can't be had here.
package com.norletor.bindings.smartgraphictypes;

public final class ColorConversion {
    private ColorConversion() {}

    /** Splits an ARGB int into channels in 0..1. */
    public static ColorF parseColorToFloats(int argb) {
        int c = argb;
        return new ColorF(((c >> 16) & 0xff) / 255f, ((c >> 8) & 0xff) / 255f, (c & 0xff) / 255f, ((c >>> 24) & 0xff) / 255f);
    }

    /** As parseColorToFloats(argb), with the alpha channel replaced by the given opacity. */
    public static ColorF parseColorToFloats(int argb, float alpha) {
        ColorF f = parseColorToFloats(argb);
        f.alpha = alpha;
        return f;
    }
}
