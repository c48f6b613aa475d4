/*
 * Immutable event carrying a connection state string that is set at construction and read through
 * getState.
 */
package com.norletor.wmb.messagingbus.events;

public class ConnectionStateEvent {
    private final String state;

    public ConnectionStateEvent(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
