package com.norletor.wmb.messagingbus.model.ds.response;

import java.util.Map;

/**
 * The document service's answer to a sync: the document's object id and its content.
 */
public class DocumentSyncResponse {
    private String id;
    private Map<String, Object> content;

    public String getId() {
        return id;
    }

    public Map<String, Object> getContent() {
        return content;
    }
}
