package com.norletor.bindings.whiteboard;

/** Maps view pixels to canvas coordinates for the engine's record functions. */
public interface IWorkspaceCoordinateMapper {
    long getNativeHandle();
}
