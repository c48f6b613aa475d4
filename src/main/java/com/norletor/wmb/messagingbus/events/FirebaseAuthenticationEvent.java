/*
 * Immutable event recording as a boolean whether Firebase authentication succeeded, fixed at
 * construction.
 */
package com.norletor.wmb.messagingbus.events;

public class FirebaseAuthenticationEvent {
    private final boolean authed;

    public FirebaseAuthenticationEvent(boolean authed) {
        this.authed = authed;
    }

    public boolean isAuthed() {
        return authed;
    }
}
