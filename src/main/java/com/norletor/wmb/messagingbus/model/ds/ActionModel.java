/*
 * Plain holder for one action's type, path, object id and value.
 */
package com.norletor.wmb.messagingbus.model.ds;

public class ActionModel {
    private ActionTypeEnum action;
    private String path;
    private String objectId;
    private Object value;
}
