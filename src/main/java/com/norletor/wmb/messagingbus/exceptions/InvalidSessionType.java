/*
 * Unchecked WmbException carrying a caller-supplied message about a session type.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class InvalidSessionType extends WmbException {
    public InvalidSessionType(String message) {
        super(message);
    }
}
