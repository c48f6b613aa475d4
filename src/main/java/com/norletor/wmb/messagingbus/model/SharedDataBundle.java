/*
 * Bundle of shared data text, its sender and a Long timestamp, with no setters; the no-argument
 * constructor leaves all three null, so getTimestamp can return null and unboxing it would throw.
 */
package com.norletor.wmb.messagingbus.model;

public class SharedDataBundle {
    private String data;
    private String sender;
    private Long timestamp;

    public SharedDataBundle() {
    }

    public SharedDataBundle(String data, String sender, Long timestamp) {
        this.data = data;
        this.sender = sender;
        this.timestamp = timestamp;
    }

    public String getData() {
        return data;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }
}
