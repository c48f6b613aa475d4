package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.bindings.whiteboard.tools.ToolProperties;
import com.norletor.boardtoolid.ToolID;
import com.norletor.boardtoolid.ToolType;

/** Changes the tool that touches on the workspace use. */
public interface IToolChanger2 {
    void switchTouchToolProperties(ToolProperties properties);

    /** The pen a hardware tool (a pen or eraser of the board) draws with. */
    void setHardwareToolProperties(ToolID toolID, PenProperties properties);

    /** The hardware tool goes back to its default pen. */
    void clearHardwareToolProperties(ToolID toolID);

    /** The thickness hardware tools of the type draw with when no pen is set for them. */
    void setHardwarePenToolDataOverride(ToolType toolType, int thickness);
}
