/*
 * Whether the engine should support pressure from a hardware pen.
 */
package com.norletor.bindings.whiteboard.settings;

public interface IHardwareToolSettings {
    boolean enableHardwarePenPressureSupport();
}
