/*
 * Immutable event reporting as a boolean whether a Firebase shard is in service, fixed at
 * construction.
 */
package com.norletor.wmb.messagingbus.events;

public class FirebaseShardStatusEvent {
    private final boolean inService;

    public FirebaseShardStatusEvent(boolean inService) {
        this.inService = inService;
    }

    public boolean isInService() {
        return inService;
    }
}
