package com.norletor.commoncommandbar.ipc;

import android.os.Bundle;

import com.norletor.bindings.whiteboard.tools.PenProperties;
import com.norletor.boardtoolid.ToolID;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the pen tray's tools out of the data of message 405: two parallel lists, the tool ids
 * and their properties.
 */
public final class ToolMapHelper {
    static final String KEY_TOOL_IDS = "pen_tool_ids";
    static final String KEY_TOOL_PROPERTIES = "pen_tool_properties";

    private ToolMapHelper() {
    }

    /**
     * Pairs the two lists by position; missing lists give an empty map.
     */
    public static Map<ToolID, PenProperties> getToolsMap(Bundle data) {
        data.setClassLoader(ToolID.class.getClassLoader());
        ArrayList<ToolID> ids = data.getParcelableArrayList(KEY_TOOL_IDS);
        ArrayList<PenProperties> properties = data.getParcelableArrayList(KEY_TOOL_PROPERTIES);
        Map<ToolID, PenProperties> tools = new LinkedHashMap<>();
        if (ids != null && properties != null) {
            for (int i = 0; i < Math.min(ids.size(), properties.size()); i++) {
                tools.put(ids.get(i), properties.get(i));
            }
        }
        return tools;
    }
}
