/*
 * Base unchecked exception extended by most of the messaging bus errors; it holds only a message.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class WmbException extends RuntimeException {
    public WmbException(String message) {
        super(message);
    }
}
