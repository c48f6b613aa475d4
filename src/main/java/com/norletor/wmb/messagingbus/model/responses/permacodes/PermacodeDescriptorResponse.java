/*
 * Maps string keys to permacode descriptors. The getter hands back the stored map itself rather
 * than a copy.
 */
package com.norletor.wmb.messagingbus.model.responses.permacodes;

import com.norletor.wmb.messagingbus.model.PermacodeDescriptor;

import java.util.Map;

public class PermacodeDescriptorResponse {
    private Map<String, PermacodeDescriptor> descriptors;

    public Map<String, PermacodeDescriptor> getDescriptors() {
        return descriptors;
    }
}
