/*
 * Multiplies screen values by a replaceable scale factor; with a scaler of 2, a value of 10 maps
 * to 20.
 */
package com.norletor.bindings.framebufferaccess;

/** Scales screen values by the framebuffer's scaling. */
public class DirectFramebufferCoordinateMapper implements IDirectFramebufferCoordinateMapper {
    /**
     * Volatile so that a scaler set from another thread is seen without locking.
     */
    private volatile float _scaler;

    public DirectFramebufferCoordinateMapper(float scaler) {
        _scaler = scaler;
    }

    public void setFramebufferScaler(float scaler) {
        _scaler = scaler;
    }

    @Override
    public float mapToFramebuffer(float value) {
        return value * _scaler;
    }
}
