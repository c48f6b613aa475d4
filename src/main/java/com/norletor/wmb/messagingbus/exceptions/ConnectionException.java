/*
 * Unchecked WmbException that carries a caller-supplied connection error message unchanged.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class ConnectionException extends WmbException {
    public ConnectionException(String message) {
        super(message);
    }
}
