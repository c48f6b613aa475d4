package com.norletor.bindings.whiteboard;

/** Control over how the workspace view's renderer draws. */
public interface IWorkspaceViewRendererControl {
    void requestRedraw();
}
