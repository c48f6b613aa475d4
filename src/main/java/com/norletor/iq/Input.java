package com.norletor.iq;

/**
 * The board's video inputs whose touch mapping can be set; the name is what the touch service
 * is sent.
 */
public enum Input {
    HDMI1,
    HDMI2,
    HDMI3,
    DISPLAYPORT,
    USB_C,
    OPS
}
