package com.norletor.wmb.messagingbus.model.ds.response;

/**
 * A document service error, for the request that requestId names (null for a stream error).
 */
public class ErrorSocketResponse {
    private String requestId;
    private String message;

    public static ErrorSocketResponse withErrorMessage(String requestId, String message) {
        ErrorSocketResponse response = new ErrorSocketResponse();
        response.requestId = requestId;
        response.message = message;
        return response;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getMessage() {
        return message;
    }
}
