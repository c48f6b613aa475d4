/*
 * Pair of a user id and a disconnection timestamp of caller-chosen type T; the empty constructor
 * leaves both fields null.
 */
package com.norletor.wmb.messagingbus.model;

public class UserDisconnectionData<T> {
    private String userId;
    private T timestamp;

    public UserDisconnectionData() {

    }

    public UserDisconnectionData(String userId, T timestamp) {
        this.userId = userId;
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public T getTimestamp() {
        return timestamp;
    }
}
