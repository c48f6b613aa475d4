/*
 * Response holding a single permacode string, readable through its getter.
 */
package com.norletor.wmb.messagingbus.model.responses.permacodes;

public class GetPermacodeResponse {
    private String permacode;

    public String getPermacode() {
        return permacode;
    }
}
