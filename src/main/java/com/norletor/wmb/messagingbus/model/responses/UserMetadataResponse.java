/*
 * Holds a user's string metadata map, which stays null until something fills it.
 */
package com.norletor.wmb.messagingbus.model.responses;

import java.util.Map;

public class UserMetadataResponse {
    private Map<String, String> metadata;

    public Map<String, String> getMetadata() {
        return metadata;
    }
}
