/*
 * Callback pair for the STOMP connection being established or lost.
 */
package com.norletor.wmb.messagingbus.listeners;

public interface StompConnectionListener {
    void onConnected();

    void onDisconnected();
}
