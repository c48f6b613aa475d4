package com.norletor.commoncommandbar;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.Map;

/**
 * Receives the pen tray's tools: their properties at start, each change and each reset.
 */
public interface IPenPickerListener {
    void onToolsInit(Map<ToolID, PenProperties> inkProperties, int defaultThickness);

    void onToolChanged(ToolID toolId, PenProperties penProperties);

    void onToolReset(ToolID toolId);
}
