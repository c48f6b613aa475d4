package com.norletor.bindings.whiteboard;

public interface ICanvasPanningZoomingStateProvider {
    boolean isPanningOrZooming();
}
