/*
 * Unchecked WmbException whose message appends has already been initialised to the given object
 * name.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class AlreadyInitialisedException extends WmbException {
    public AlreadyInitialisedException(String objectName) {
        super(objectName + " has already been initialised");
    }
}
