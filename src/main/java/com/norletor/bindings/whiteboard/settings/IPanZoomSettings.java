/*
 * Whether the zoom-aware ink thickness option is on for the board.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IPanZoomSettings {
    boolean getEnableZoomAwareInkThickness();
}
