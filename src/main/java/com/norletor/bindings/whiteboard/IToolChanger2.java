package com.norletor.bindings.whiteboard;

import com.norletor.bindings.whiteboard.tools.ToolProperties;

/** Changes the tool that touches on the workspace use. */
public interface IToolChanger2 {
    void switchTouchToolProperties(ToolProperties properties);
}
