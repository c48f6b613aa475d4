/*
 * Unchecked WmbException whose message appends has not been initialised to the object name.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class NotInitialisedException extends WmbException {
    public NotInitialisedException(String objectName) {
        super(objectName + " has not been initialised");
    }
}
