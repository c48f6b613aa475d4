/*
 * One setter for named engine values, plus getters for the rendering, pan-zoom and hardware-tool
 * groups.
 */
package com.norletor.bindings.whiteboard.settings;

/** A whiteboard's engine settings. */
public interface IWhiteboardSettings {
    IApplySettings getApplySettings();
    IRenderingSettings getRenderingSettings();
    IPanZoomSettings getPanZoomSettings();
    IHardwareToolSettings getHardwareToolSettings();
}
