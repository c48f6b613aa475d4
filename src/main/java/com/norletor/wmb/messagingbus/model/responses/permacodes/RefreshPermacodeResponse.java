/*
 * Response holding one permacode string, exposed by a getter only.
 */
package com.norletor.wmb.messagingbus.model.responses.permacodes;

public class RefreshPermacodeResponse {
    private String permacode;

    public String getPermacode() {
        return permacode;
    }
}
