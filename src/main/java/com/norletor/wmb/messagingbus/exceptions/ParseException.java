/*
 * Unchecked WmbException carrying a caller-supplied parse failure message; it is a different type
 * from java.text.ParseException.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class ParseException extends WmbException {
    public ParseException(String message) {
        super(message);
    }
}
