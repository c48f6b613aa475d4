// A stand-in for the board's tool-id library (com.norletor.boardtoolid), which can't be had here.
package com.norletor.boardtoolid;

import android.view.MotionEvent;

public final class ToolIDHelper {
    private ToolIDHelper() {
    }

    /**
     * The board's extended tool type when it names one, else the nearest type for the plain
     * Android tool type of the event.
     */
    public static ToolType parseIQToolIDToolTypeExtendedToToolType(int toolTypeExtended, int eventToolType) {
        ToolType type = ToolType.parseInt(toolTypeExtended);
        if (type != ToolType.Unknown) {
            return type;
        }
        switch (eventToolType) {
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
}
