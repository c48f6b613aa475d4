package com.norletor.bindings.whiteboard;

import android.view.MotionEvent;

/** Gives the hardware tool (pen colour, eraser) that a pointer stands for, overriding the board's own. */
public interface IMotionEventHardwareToolOverride {
    /** The override tool type for the pointer, or -1 for none. */
    int getToolTypeOverride(MotionEvent event, int pointerIndex);
}
