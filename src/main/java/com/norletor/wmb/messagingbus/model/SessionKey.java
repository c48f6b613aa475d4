/*
 * Mutable key pairing a session id with a discriminator. It does not override equals or hashCode,
 * so two keys holding the same values are distinct entries in a HashMap or HashSet.
 */
package com.norletor.wmb.messagingbus.model;

public class SessionKey {
    private String sessionId;
    private String discriminator;

    public SessionKey() {
    }

    public SessionKey(String sessionId, String discriminator) {
        this.sessionId = sessionId;
        this.discriminator = discriminator;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(String discriminator) {
        this.discriminator = discriminator;
    }
}
