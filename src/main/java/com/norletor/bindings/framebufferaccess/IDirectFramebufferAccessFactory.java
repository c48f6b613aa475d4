package com.norletor.bindings.framebufferaccess;

/** Makes the object that writes wet ink straight to the display's framebuffer. */
public interface IDirectFramebufferAccessFactory {
    interface IConfiguration {
        /** Whether the framebuffer is single-buffered. */
        boolean useSingleBuffer();
    }

    IDirectFramebufferAccess Construct();
}
