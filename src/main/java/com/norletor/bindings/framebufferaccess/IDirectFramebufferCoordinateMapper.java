package com.norletor.bindings.framebufferaccess;

/** Maps screen lengths and positions to the framebuffer's pixels. */
public interface IDirectFramebufferCoordinateMapper {
    float mapToFramebuffer(float value);
}
