package com.norletor.commoncommandbar.ipc;

import android.os.Bundle;
import android.os.Message;

/**
 * The bar's state as the service reports it in message 204: whether it shows, and its width.
 */
public class StateChangeEvent {
    static final String MSG_FIELD_VISIBLE = "command_bar_visible";
    static final String MSG_FIELD_WIDTH = "command_bar_width";

    private final boolean visible;
    private final int width;

    public StateChangeEvent(boolean visible, int width) {
        this.visible = visible;
        this.width = width;
    }

    public boolean getVisible() {
        return visible;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns null unless what is 204 and the data holds the visible flag.
     */
    public static StateChangeEvent parseButtonChangeMessage(Message msg) {
        Bundle data = msg.getData();
        if (msg.what != 204 || data == null || !data.containsKey(MSG_FIELD_VISIBLE)) {
            return null;
        }
        return new StateChangeEvent(data.getBoolean(MSG_FIELD_VISIBLE), data.getInt(MSG_FIELD_WIDTH));
    }

    @Override
    public String toString() {
        return "StateChangeEvent{visible=" + visible + ", width=" + width + '}';
    }
}
