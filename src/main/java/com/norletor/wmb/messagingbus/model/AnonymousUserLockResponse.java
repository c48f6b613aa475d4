/*
 * Holder for whether an anonymous user is locked; the setter returns this for chaining, and
 * isLocked returns null until a value is set.
 */
package com.norletor.wmb.messagingbus.model;

public class AnonymousUserLockResponse {
    private Boolean isLocked;

    public AnonymousUserLockResponse setIsLocked(Boolean isLocked) {
        this.isLocked = isLocked;
        return this;
    }

    public Boolean isLocked() {
        return isLocked;
    }
}
