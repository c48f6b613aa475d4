/*
 * Base error carrying a code, a message and a type, which both constructors set to General. The
 * type field is protected so subclass constructors can overwrite it, and there are no setters.
 */
package com.norletor.wmb.messagingbus.model.errors;

public class WmbError {
    public enum ErrorType {
        General,Session
    }
    protected ErrorType errorType;
    private String errorCode;
    private String message;

    public WmbError() {
        errorType = ErrorType.General;
    }

    public WmbError(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
        errorType = ErrorType.General;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
