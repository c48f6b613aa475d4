package com.norletor.bindings.whiteboard;

import android.util.Log;

/** Whether the whiteboard bindings log their debug messages: on when the "WhiteboardBridge" tag is loggable at DEBUG. */
public final class DebugLogging {
    private DebugLogging() {}

    public static boolean enabled() {
        return Log.isLoggable("WhiteboardBridge", Log.DEBUG);
    }
}
