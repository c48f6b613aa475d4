package com.norletor.wmb.messagingbus.model;

/**
 * One key of a session's shared data and its JSON value.
 */
public class SharedData {
    private final String key;
    private final String data;

    public SharedData(String key, String data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }
}
