/*
 * Response with one read-only boolean flag, which reads false when unset.
 */
package com.norletor.wmb.messagingbus.model.responses;

public class FirebaseDiscontinuedResponse {
    private boolean firebaseDiscontinued;

    public boolean isFirebaseDiscontinued() {
        return firebaseDiscontinued;
    }
}
