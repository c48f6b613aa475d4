package com.norletor.penpicker.storage;

import android.content.Intent;

import com.norletor.boardtoolid.ToolID;

/**
 * Reads the pen tray tool that a tool broadcast is about.
 */
public class ToolBroadcastReceiver {
    static final String EXTRA_TOOL_ID = "tool_id";

    static ToolID getToolID(Intent intent) {
        intent.setExtrasClassLoader(ToolID.class.getClassLoader());
        return intent.getParcelableExtra(EXTRA_TOOL_ID);
    }
}
