/*
 * Holder for the password-enabled flag; the setter returns this for chaining, and isEnabled
 * returns null until a value is set.
 */
package com.norletor.wmb.messagingbus.model;

public class IsPasswordEnabledResponse {
    private Boolean isPasswordEnabled;

    public IsPasswordEnabledResponse setIsPasswordEnabled(Boolean isPasswordEnabled) {
        this.isPasswordEnabled = isPasswordEnabled;
        return this;
    }

    public Boolean isEnabled() {
        return isPasswordEnabled;
    }
}
