package com.norletor.wmb.messagingbus.model.ds.response;

/**
 * A document service reply to the request that requestId names.
 */
public class SocketResponse {
    private String requestId;
    private Object data;

    public String getRequestId() {
        return requestId;
    }

    public Object getData() {
        return data;
    }
}
