// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here.
// Reads the board's extended tool data out of a MotionEvent.PointerProperties: bits 8-15 of
// toolType hold the extended ToolType, bits 16-23 the pen-tray colour slot. A plain Android
// tool type (finger, stylus, eraser) maps to its nearest ToolType.
package com.norletor.boardtoolid;

import android.view.MotionEvent;

public class PointerProperties {
    protected final MotionEvent.PointerProperties properties;

    public PointerProperties(MotionEvent.PointerProperties properties) {
        this.properties = properties;
    }

    public ToolType getExtendedToolType() {
        int extended = (properties.toolType >> 8) & 0xFF;
        if (extended != 0) {
            return ToolType.parseInt(extended);
        }
        switch (properties.toolType) {
            case MotionEvent.TOOL_TYPE_FINGER:
                return ToolType.Finger;
            case MotionEvent.TOOL_TYPE_STYLUS:
                return ToolType.Pen;
            case MotionEvent.TOOL_TYPE_ERASER:
                return ToolType.EraserPen;
            default:
                return ToolType.Unknown;
        }
    }

    public PreferredToolColorIndex getPreferredToolColorIndex() {
        return PreferredToolColorIndex.parseInt((properties.toolType >> 16) & 0xFF);
    }

    public ToolSense getToolSense() {
        ToolSense toolSense = new ToolSense();
        toolSense.init(0, 0, new byte[0]);
        return toolSense;
    }
}
