package com.norletor.bindings.whiteboard;

/** Told when the workspace's canvas needs drawing again. */
public interface IDrawCanvasListener {
    void onRequestDrawCanvas();
}
