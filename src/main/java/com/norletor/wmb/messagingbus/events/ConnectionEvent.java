package com.norletor.wmb.messagingbus.events;

/**
 * Posted by a shard when its realtime database connection goes up or down.
 */
public class ConnectionEvent {
    private final boolean connected;

    public ConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
