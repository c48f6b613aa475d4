package com.norletor.bindings.inkingoverlay;

/** Puts the wet ink bitmap on the screen. */
public interface IWetInkLeadingEdgeDirectFramebufferRenderer {
    void render(WetInkLeadingEdgeRenderer.IBitmapProvider bitmapProvider);
    void clearScreen();
}
