package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

/** The pen that a hardware tool draws with in the workspace. */
public interface IToolPropertiesQuery {
    /** The pen set for the tool, or null when none is. */
    PenProperties queryPenProperties(ToolID toolID);

    /** The pen a tool with none set draws with, for the given canvas scale and aspect ratio. */
    PenProperties makeDefaultPenProperties(ToolID toolID, float canvasViewScaleFactor, float canvasAspectRatio);
}
