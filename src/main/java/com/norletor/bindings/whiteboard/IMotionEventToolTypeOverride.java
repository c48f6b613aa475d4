package com.norletor.bindings.whiteboard;

/** Makes the workspace treat one pointer's touches as another tool. */
public interface IMotionEventToolTypeOverride {
    int getPointerIdToOverride();
}
