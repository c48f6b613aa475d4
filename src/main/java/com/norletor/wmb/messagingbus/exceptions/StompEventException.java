/*
 * Unchecked exception outside WmbException, built from either a message or a cause, each
 * optionally tagged with a request id. The one-argument constructors delegate with a null id, so
 * getRequestId returns null unless an id was given.
 */
package com.norletor.wmb.messagingbus.exceptions;

public class StompEventException extends RuntimeException {

    private String requestId;

    public StompEventException(String message) {
        this(message, null);
    }

    public StompEventException(String message, String requestId) {
        super(message);
        this.requestId = requestId;
    }

    public StompEventException(Throwable exception) {
        this(exception, null);
    }

    public StompEventException(Throwable exception, String requestId) {
        super(exception);
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
