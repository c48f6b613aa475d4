/*
 * Immutable holder of a token, its account id and its issue and expiry times, set once in the
 * constructor for display.
 */
package com.norletor.smartid.client;

/**
 * What a developer screen shows of the current token.
 */
public class DebugDisplayProperties {
    public final String token;
    public final String accountId;
    public final long issueTime;
    public final long expireTime;

    public DebugDisplayProperties(String token, String accountId, long issueTime, long expireTime) {
        this.token = token;
        this.accountId = accountId;
        this.issueTime = issueTime;
        this.expireTime = expireTime;
    }
}
