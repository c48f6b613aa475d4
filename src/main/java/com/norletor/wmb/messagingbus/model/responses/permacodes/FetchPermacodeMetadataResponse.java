/*
 * Read-only metadata for one permacode: the permacode, a key, a data string and a date held as a
 * long, which reads 0 when unset.
 */
package com.norletor.wmb.messagingbus.model.responses.permacodes;

public class FetchPermacodeMetadataResponse {
    private String permacode;
    private String key;
    private String data;
    private long date;

    public String getPermacode() {
        return permacode;
    }

    public String getKey() {
        return key;
    }

    public String getData() {
        return data;
    }

    public long getDate() {
        return date;
    }
}
