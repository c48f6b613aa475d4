/*
 * Unchecked WmbException that puts the error code in parentheses before the message and keeps the
 * code for getErrorCode. For example, code E1 with message Bad input gives (E1) Bad input. The
 * second constructor reads both values from a WmbError.
 */
package com.norletor.wmb.messagingbus.exceptions;

import com.norletor.wmb.messagingbus.model.errors.WmbError;

public class WmbApiException extends WmbException{
    private String errorCode;

    public WmbApiException(String errorCode, String message) {
        super("(" + errorCode + ") " + message);
        this.errorCode = errorCode;
    }

    public WmbApiException(WmbError wmbError) {
        super("(" + wmbError.getErrorCode() + ") " + wmbError.getMessage());
        this.errorCode = wmbError.getErrorCode();
    }

    public String getErrorCode() {
        return errorCode;
    }
}
