package com.norletor.bindings.inkingoverlay;

/** Whether the canvas is being panned or zoomed, when wet ink must not be drawn. */
public interface ICanvasPanningZoomingStateProvider {
    boolean isPanningOrZooming();
}
