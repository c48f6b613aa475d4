/*
 * Unchecked WmbException carrying a caller-supplied message about an unsupported operation.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class NotSupportedException extends WmbException {
    public NotSupportedException(String message) {
        super(message);
    }
}
