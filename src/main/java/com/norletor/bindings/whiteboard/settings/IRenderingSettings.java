package com.norletor.bindings.whiteboard.settings;

public interface IRenderingSettings {
    /** The anti-aliasing offset of dry ink drawn by the given pen type. */
    float getDryInkAntiAliasingOffset(int penType);
    float getDisplayPixelDensity();
}
