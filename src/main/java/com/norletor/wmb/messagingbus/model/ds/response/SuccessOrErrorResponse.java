/*
 * Carries the outcome of a socket exchange as either a success response or an error response.
 * withSuccess and withError each set one field and leave the other null.
 */
package com.norletor.wmb.messagingbus.model.ds.response;

public class SuccessOrErrorResponse {
    SocketResponse successResponse;
    ErrorSocketResponse errorResponse;

    public SuccessOrErrorResponse(SocketResponse successResponse, ErrorSocketResponse errorResponse) {
        this.successResponse = successResponse;
        this.errorResponse = errorResponse;
    }

    public SocketResponse getSuccessResponse() {
        return successResponse;
    }

    public void setSuccessResponse(SocketResponse successResponse) {
        this.successResponse = successResponse;
    }

    public ErrorSocketResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorSocketResponse errorResponse) {
        this.errorResponse = errorResponse;
    }
    /**
     * Only the error field is checked. An object with both fields set counts as an error, and one
     * with both null counts as a success.
     */
    public boolean isError() {
        return errorResponse != null;
    }

    public static SuccessOrErrorResponse withSuccess(SocketResponse successResponse) {
        return new SuccessOrErrorResponse(successResponse, null);
    }

    public static SuccessOrErrorResponse withError(ErrorSocketResponse errorResponse) {
        return new SuccessOrErrorResponse(null, errorResponse);
    }
}
