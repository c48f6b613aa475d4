/*
 * Groups a list of action models with a request id, username and version, and declares no
 * accessors.
 */
package com.norletor.wmb.messagingbus.model.ds.response;

import com.norletor.wmb.messagingbus.model.ds.ActionModel;

import java.util.List;

public class UpdateDocumentModel {
    private List<ActionModel> actions;
    private String requestId;
    private String username;
    private Long version;
}
