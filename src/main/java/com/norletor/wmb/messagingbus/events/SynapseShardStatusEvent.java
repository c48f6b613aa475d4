/*
 * Immutable event reporting as a boolean whether a Synapse shard is in service, fixed at
 * construction.
 */
package com.norletor.wmb.messagingbus.events;

public class SynapseShardStatusEvent {
    private final boolean inService;

    public SynapseShardStatusEvent(boolean inService) {
        this.inService = inService;
    }

    public boolean isInService() {
        return inService;
    }
}
