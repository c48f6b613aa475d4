/*
 * Read-only permacode name and description; nothing in the class assigns them, so both start null.
 */
package com.norletor.wmb.messagingbus.model;

public class PermacodeDescriptor {
    private String name;
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
